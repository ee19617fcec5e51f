/*
 * Shows a centered dialog that lists the albums of one interest, lets the user check or uncheck
 * each album, and posts the resulting subscribe and unsubscribe id lists to the server.
 * showForInterest fetches the list asynchronously into the shared albums list, which the adapter
 * displays. The adapter's item-checked callback rewrites the attention flags in that same list.
 * Pressing confirm turns those flags into two comma-separated id strings held in fields and sends
 * them. On a server reply the dialog is dismissed and the CompleteListener is told whether
 * anything was subscribed.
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
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.UpdateInterestAlbumAdapter;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.InterestAlbum;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InterestAlbumDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private RecyclerView recyclerView;
    private TextView confirmView;
    /**
     * This list is passed to the adapter in initViews. loadAlbums refills this same list, the
     * check listener edits it and the confirm handler reads it.
     */
    private List<Album> albums = new ArrayList<>();
    private UpdateInterestAlbumAdapter adapter;
    private Gson gson = new Gson();
    /**
     * Comma-separated album ids, rebuilt on each confirm; an empty string means there is nothing
     * to unsubscribe or subscribe. addIds is also read in the response callback to choose the
     * onComplete flag.
     */
    private String removeIds = "";
    private String addIds = "";
    private String interestId = "";
    private CompleteListener completeListener;

    public InterestAlbumDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.context = activity;
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_choose_album, null, false));
        initViews(activity);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog takes 70% of the display in each dimension; for example, a 1080 by 1920
        // display gives 756 by 1344 pixels.
        lp.height = (int) (d.getHeight() * 0.7);
        lp.width = (int) (d.getWidth() * 0.7);
        window.setAttributes(lp);
        // Must run after initViews, because it attaches listeners to confirmView and the adapter,
        // which are created there.
        bindListeners();
    }

    private void initViews(Context context) {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        // A grid with a single column, so the albums are laid out as one vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UpdateInterestAlbumAdapter(albums, context);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are rebuilt from scratch on every press, so repeated confirms do not
                // pile up ids.
                addIds = "";
                removeIds = "";
                for (Album album : albums) {
                    Log.i("TAG", "onClick: " + album.getUserId());
                    if (album.isAttention()) {
                        // Albums owned by the current user are left out of both lists whatever
                        // their flag. This comparison needs the static user info and each album's
                        // user id to be non-null.
                        if(album.getUserId().equals(GoldenBallApplication.userInfo.getId())){
                            continue;
                        }else {
                            addIds = addIds + album.getId() + ",";
                        }
                    } else {
                        if(album.getUserId().equals(GoldenBallApplication.userInfo.getId())){
                            continue;
                        }else {
                            removeIds = removeIds + album.getId() + ",";
                        }

                    }
                }
                // Drops the trailing comma; for example, checking albums 3 and 7 gives "3,7," and
                // then "3,7". Empty strings are left as they are.
                if (addIds.length() != 0) {
                    addIds = addIds.substring(0, addIds.length() - 1);
                }
                if (removeIds.length() != 0) {
                    removeIds = removeIds.substring(0, removeIds.length() - 1);
                }
                submitSubscription();
            }
        });
        adapter.setOnItemCheckedListener(new UpdateInterestAlbumAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position, Album album, boolean isAttention) {
                if (isAttention) {
                    // Stores the flag on the shared list item so the confirm handler reads the
                    // user's latest choice. The element is replaced with whatever setAttention
                    // returns.
                    albums.set(position, albums.get(position).setAttention(true));
                } else {
                    albums.set(position, albums.get(position).setAttention(false));
                }
            }
        });
    }

    private void submitSubscription() {
        try {
            // Only the special-id fields carry data; both interest-id fields are sent empty.
            final InterestAlbum interestAlbum = new InterestAlbum();
            interestAlbum.setSubscribeSpecialIds(addIds);
            interestAlbum.setUnSubscribeSpecialIds(removeIds);
            interestAlbum.setSubscribeInterestIds("");
            interestAlbum.setUnSubscribeInterestIds("");
            RequestParams params = new RequestParams();
            // The whole bean is serialized with Gson and sent as one form field named json.
            params.put("json", gson.toJson(interestAlbum));
            Log.i("TAG", "onSuccess:userSubscribeSomeSpecial " + gson.toJson(interestAlbum));

            HttpUtils.postMultipart("http://sportsapp.example/app/api/user/subscribeSomeSpecial", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:userSubscribeSomeSpecial " + addIds);
                    Log.i("TAG", "onSuccess:userSubscribeSomeSpecial " + removeIds);
                    Log.i("TAG", "onSuccess:userSubscribeSomeSpecial " + response);
                    // Both branches do the same thing: whatever the code field holds, the dialog
                    // closes and the listener gets true if at least one album id was subscribed,
                    // otherwise false.
                    if (200 == response.optInt("code")) {
                        dismiss();
                        if (completeListener != null) {
                            if (addIds.length() != 0) {
                                completeListener.onComplete(true);
                            } else {
                                completeListener.onComplete(false);
                            }
                        }
                    } else {
                        dismiss();
                        if (completeListener != null) {
                            if (addIds.length() != 0) {
                                completeListener.onComplete(true);
                            } else {
                                completeListener.onComplete(false);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Network or parse failures only show a toast. The dialog stays open with the
                    // user's choices, so confirm can be pressed again.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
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
     * The fetch is asynchronous, so the dialog appears at once with whatever the list held before
     * (empty the first time), and the list is replaced when the response arrives.
     */
    public void showForInterest(int interestId) {
        loadAlbums(interestId);
        this.interestId = interestId + "";
        addIds = "";
        removeIds = "";
        show();
    }

    private void loadAlbums(int interestId) {
        try {
            HttpUtils.getWithAuth("http://sportsapp.example/app/api/special/listInterestSpecial?page=0&&size=0&&interestId=" + interestId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:initInterestSpecialList " + response);
                    // Only a code of 200 replaces the list; any other reply keeps the albums
                    // already shown. The list is parsed from the string at data.list with a
                    // TypeToken, because Gson needs the generic element type to build Album
                    // objects.
                    if (200 == response.optInt("code")) {
                        if (albums.size() != 0) {
                            albums.clear();
                        }
                        albums.addAll(gson.fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<Album>>() {
                        }.getType()));
                        // The adapter was given this same list, so a full refresh is enough after
                        // clearing and refilling it.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Optional; when it is not set, a submit that gets a reply just dismisses the dialog.
     */
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public interface CompleteListener {
        /**
         * isRefresh is true when the submitted change subscribed at least one album.
         */
        void onComplete(boolean isRefresh);
    }
}
