/*
 * Shows a centered dialog, sized to 70 percent of the screen each way, listing the albums of one
 * interest so the user can tick several. showForInterest fills the shared albums list either from
 * AlbumCache, keyed by the interest id, or from the server, which also stores a copy in that
 * cache. Ticking a row flips that Album's check flag. Confirm gathers the ids of checked albums
 * into a comma-joined string and passes it with the interest id to the listener, leaving the
 * dialog open.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.ChooseInterestAlbumAdapter;
import com.talrelix.moneyball.bean.Album;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择感兴趣的专辑对话框
 */
public class ChooseAlbumDialog extends Dialog implements View.OnClickListener {

    /**
     * Shared with the adapter by reference, so it is only cleared and refilled in place, with a
     * notify call after.
     */
    private List<Album> albums = new ArrayList<>();//专辑
    private RecyclerView recyclerView;
    private TextView tvConfirm;
    private ChooseInterestAlbumAdapter adapter;
    private Gson gson = new Gson();
    private AlbumSelectListener completeListener;
    private Context context;
    private String albumIds = "";
    private String interestId = "";
    /**
     * Emptied at the start of every confirm, so ids from an earlier confirm never carry over.
     */
    private StringBuilder selectedIds = new StringBuilder();

    public ChooseAlbumDialog(Activity context) {
        super(context, R.style.Dialog);
        this.context = context;
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_album, null, false);
        setContentView(mView);
        initRecycler(context);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // On a 1080 by 1920 display this gives a 756 by 1344 window, fixed regardless of how many
        // albums load.
        p.height = (int) (display.getHeight() * 0.7);
        p.width = (int) (display.getWidth() * 0.7);
        window.setAttributes(p);

        bindListeners();
    }

    /**
     * 绑定相关监听
     */
    private void bindListeners() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //遍历出选取的专辑ID进行拼接
                if (albumIds.length() != 0) {
                    albumIds = "";
                }
                if (selectedIds.toString().length() != 0) {
                    selectedIds.delete(0, selectedIds.toString().length());
                }
                for (Album album : albums) {
                    if (album.isCheck()) {
                        // Each checked id is followed by a comma, so checked ids 5 and 9 give
                        // "5,9," with a trailing comma, and no checked albums give an empty
                        // string.
                        selectedIds.append(album.getId() + ",");
                    }
                }
                if (completeListener != null) {
                    // interestId is the string form set by showForInterest, or empty if the dialog
                    // was shown some other way.
                    completeListener.onAlbumsConfirmed(selectedIds.toString(), interestId);
                }
            }
        });
        adapter.setListener(new ChooseInterestAlbumAdapter.OnInterestAlbumSelectListener() {
            @Override
            public void onItemSelected(int position, Album album) {
                // The flag is flipped on the Album object the adapter passed in; this handler
                // calls no notify, so any redraw of the row is left to the adapter.
                if (album.isCheck()) {
                    album.setCheck(false);
                } else {
                    album.setCheck(true);
                }
                onAlbumToggled(album);
                Log.i("TAG", "changeCheckState: " + albums.get(position).isCheck());
            }
        });
    }

    public void showForInterest(int interestId) {
        loadInterestAlbums(interestId);
        // Stored as text, so interest 7 becomes "7"; confirm reads it at click time, so it only
        // has to be set before the user taps.
        this.interestId = interestId + "";
        this.show();
    }

    private void onAlbumToggled(Album selectedAlbum) {

    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 初始化recycler view
     */
    private void initRecycler(Context context) {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ChooseInterestAlbumAdapter(albums, context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void loadInterestAlbums(int interestId) {
        String url = "http://app.example/api/special/listInterestSpecial?page=0&&size=0&&interestId=" + interestId;
        try {
            // A cache hit fills the list at once with no request; a miss requests the list and
            // fills it in the response.
            if (AlbumCache.interestAlbums.get(interestId) != null) {
                if (albums.size() != 0) {
                    albums.clear();
                }
                // The cached list is copied into albums, but the Album objects are shared, so
                // check marks set in an earlier showing of the same interest are still there.
                albums.addAll(AlbumCache.interestAlbums.get(interestId));
                adapter.notifyDataSetChanged();
            } else {
                HttpUtils.getWithAuth(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("TAG", "onSuccess:initInterestSpecialList " + response);
                        if (200 == response.optInt("code")) {
                            // The old list is cleared only on a 200 code; on failure the previous
                            // interest's albums stay visible.
                            if (albums.size() != 0) {
                                albums.clear();
                            }
                            albums.addAll(
                                    gson.<List<Album>>fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<Album>>() {
                                    }.getType()));
                            // 缓存副本，避免与当前列表共用同一实例
                            AlbumCache.interestAlbums.put(interestId, new ArrayList<>(albums));
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        throwable.printStackTrace();
                        ToastUtil.showToast("Network problem");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface AlbumSelectListener {
        void onAlbumsConfirmed(String albumIds, String interestId);
    }

    public void setCompleteListener(AlbumSelectListener completeListener) {
        this.completeListener = completeListener;
    }
}
