/*
 * Each discover tab passes a route and an item type to this base, and its URL is the shared API
 * prefix plus that route. subscribe is the one action behind every tab's toggle button. It chooses
 * the endpoint and the id parameter from the row's runtime type, and posts the requested state. On
 * success it sets the row's attention flag, redraws that row and vibrates.
 */
package com.talrelix.moneyball.fragment.discover;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.User;
import com.talrelix.moneyball.fragment.PagedListFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;

/**
 * A discover tab: one list beside the banner's server, with the subscribe (album) or follow (user)
 * toggle of its rows.
 */
abstract class DiscoverListFragment extends PagedListFragment {
    /**
     * Shared prefix for the list routes and both subscribe endpoints.
     */
    static final String API = "https://server.example/app/api/";
    /**
     * Gson type for album lists, shared by the three album tabs.
     */
    static final Type ALBUMS = new TypeToken<List<Album>>() {
    }.getType();

    private final String route;

    DiscoverListFragment(String route, Type itemType) {
        super(itemType);
        this.route = route;
    }

    @Override
    protected String url() {
        return API + route;
    }

    /**
     * Subscribes to (or follows) the row's album (or user) when subscribe is true, else cancels it,
     * and shows the new state once the server accepts.
     */
    void subscribe(final int position, String id, final boolean subscribe) {
        // Decided by the row's class, so one method serves both user lists and album lists.
        final boolean user = items.get(position) instanceof User;
        RequestParams params = new RequestParams();
        params.put(user ? "mediaUserId" : "specialId", id);
        // The requested new state; callers pass the negation of the row's current flag.
        params.put("subscribe", subscribe);
        HttpUtils.postMultipart(API + (user ? "user/subscribeMedia" : "user/subscribeSpecial"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only code 200 changes the row; other codes show nothing.
                if (200 == response.optInt("code")) {
                    if (user) {
                        ((User) items.get(position)).setAttention(subscribe);
                    } else {
                        ((Album) items.get(position)).setAttention(subscribe);
                    }
                    // Redraws just that row, found by the position given at click time.
                    adapter.notifyItemChanged(position);
                    VibratorUtil.vibrate(getActivity());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showToast("Network problem");
            }
        }, true);
    }
}
