/*
 * Discover tab of star authors, parsed as User rows. Because the rows are User objects, subscribe
 * posts to the follow-media endpoint with mediaUserId.
 */
package com.talrelix.moneyball.fragment.discover;

import android.support.v7.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.adapter.AttentionAdapter;
import com.talrelix.moneyball.bean.User;

import java.util.List;

/**
 * Star authors, each with its follow button.
 */
public class RedStarFragment extends DiscoverListFragment {

    public RedStarFragment() {
        super("user/listRedStar", new TypeToken<List<User>>() {
        }.getType());
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        AttentionAdapter userAdapter = new AttentionAdapter(items, getActivity());
        userAdapter.setOnAttentionListener(new AttentionAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position, String toId, boolean isAttention) {
                // Passes the opposite of the current follow state, so one button both follows and
                // unfollows.
                subscribe(position, toId, !isAttention);
            }
        });
        return userAdapter;
    }
}
