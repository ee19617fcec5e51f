/*
 * Shows a centered dialog listing one user's albums, loaded from the server, with a follow toggle
 * on each row and a confirm button. The constructor inflates the layout and builds the
 * RecyclerView and adapter around the shared albums list. It then captures the window attributes
 * and binds the click handlers. showForUser requests the list and shows the dialog. The response
 * handler refills albums in place, resizes the window by how many albums came back and refreshes
 * the adapter; a follow toggle posts a subscribe request and, on a 200 code, updates that one row.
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
import com.talrelix.moneyball.adapter.AlbumArticleDetailAdapter;
import com.talrelix.moneyball.bean.Album;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更多作者专辑的对话框
 */
public class AuthorAlbumDialog extends Dialog {

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter by reference in initViews, so it is changed in place (clear, addAll,
     * set) and followed by a notify call; replacing the list object would leave the adapter
     * showing the old one.
     */
    private List<Album> albums = new ArrayList<>();//专辑
    private AlbumArticleDetailAdapter adapter;
    private TextView tvConfirm;
    private TextView tvHint;
    private Gson gson = new Gson();
    private AlbumDialogListener listener;
    private Context context;
    private final WindowManager windowManager;
    private final Display display;
    /**
     * Window attributes read once in the constructor, then edited again in each load response and
     * written back with setAttributes.
     */
    private final WindowManager.LayoutParams windowParams;

    public AuthorAlbumDialog(Activity context, int type) {
        super(context, R.style.Dialog);
        this.context = context;
        // The view must be the content before initViews runs, since its findViewById calls search
        // this content.
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_author_album, null, false);
        setContentView(mView);
        initViews(context, type);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        windowManager = context.getWindowManager();
        display = windowManager.getDefaultDisplay();
        windowParams = window.getAttributes();
        // Runs after initViews because it attaches handlers to tvConfirm and adapter, which are
        // null until then.
        bindListeners();
    }

    /**
     * 绑定相关监听
     */
    private void bindListeners() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Album album : albums) {
                    if (album.isCheck()) {

                    }
                }
                // Confirm tells the listener, if one is set, and then closes the dialog either
                // way.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        adapter.setOnAttentionListener(new AlbumArticleDetailAdapter.OnAttentionListener() {
            @Override
            public void onAttentionToggled(int position, String id, boolean isFollowing) {
                // The adapter reports the current state, so the negation turns it into the state
                // to request: a row showing followed (true) asks to unfollow (false).
                subscribeAlbum(position, id, !isFollowing);
            }
        });
    }

    /**
     * isFollowing here is the target state; it is sent as the subscribe parameter and written into
     * the row only after the server replies with code 200.
     */
    private void subscribeAlbum(final int position, final String id, final boolean isFollowing) {
        try {
            RequestParams params = new RequestParams();
            params.put("specialId", id);
            params.put("subscribe", isFollowing);
            String url = "http://app.example/api/user/subscribeSpecial";
            HttpUtils.postMultipart(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:subscribeSpecial " + response);
                    if (200 == response.optInt("code")) {
                        // setAttention's return value, an Album, is stored back at the same
                        // position; the payload argument to notifyItemChanged asks the adapter for
                        // a partial rebind of just that row.
                        albums.set(position, albums.get(position).setAttention(isFollowing));
                        adapter.notifyItemChanged(position, "payload");
                        VibratorUtil.vibrate(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Each failure variant, whether the error body parsed as an object, an array
                    // or plain text, ends in the same toast and leaves the row unchanged.
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Starts the request and shows the dialog in one call; the list contents and window size
     * change only later, in the response handler.
     */
    public void showForUser(String id) {
        //刷新相关数据
        loadUserAlbums(id);
        this.show();
    }


    /**
     * 加载用户的专辑列表，并按数量调整对话框大小
     */
    private void loadUserAlbums(String userId) {
        String url = "http://app.example/api/special/listUserSpecial?page=0&&size=0&&userId=" + userId;
        try {
            HttpUtils.getWithAuth(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:initInterestSpecialList " + response);
                    if (200 == response.optInt("code")) {
                        // Old entries are dropped only after a 200 code, so a failed or non-200
                        // load leaves the previous user's albums in place.
                        if (albums.size() != 0) {
                            albums.clear();
                        }
                        // The data object's list field is read as a string and parsed by Gson into
                        // Album objects.
                        albums.addAll(
                                gson.<List<Album>>fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<Album>>() {
                                }.getType()));
                        if (albums.size() != 0) {
                            tvHint.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Up to three albums get a shorter window: on a 1080 by 1920 display,
                            // three albums give 756 by 768 pixels and four give 756 by 1152.
                            if (albums.size() <= 3) {
                                windowParams.height = (int) (display.getHeight() * 0.4);
                                windowParams.width = (int) (display.getWidth() * 0.7);
                                if (getWindow() != null) {
                                    getWindow().setAttributes(windowParams);
                                }
                            } else {
                                windowParams.height = (int) (display.getHeight() * 0.6);
                                windowParams.width = (int) (display.getWidth() * 0.7);
                                if (getWindow() != null) {
                                    getWindow().setAttributes(windowParams);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty list hides the RecyclerView and shows the hint instead; the
                            // window keeps whatever size it last had.
                            tvHint.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews(Context context, int type) {
        android.widget.TextView tvTitle = (android.widget.TextView) findViewById(R.id.tv_title);
        // Only a type other than 1 replaces the title text that comes from the layout.
        if (type != 1) {
            tvTitle.setText("同时订阅她的专辑");
        } else {
            if (type == 0) {
                tvTitle.setText("同时订阅他的专辑");
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        // A grid with a span count of 1 lays the rows out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new AlbumArticleDetailAdapter(albums, context);
        recyclerView.setAdapter(adapter);
    }


    public void setCompleteListener(AlbumDialogListener listener) {
        this.listener = listener;
    }

    public interface AlbumDialogListener {
        void onConfirm();
    }
}
