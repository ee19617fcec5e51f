/*
 * Discover tab of recommended albums. Its adapter shares the fragment's items, and each toggle on
 * a row goes to subscribe.
 */
package com.talrelix.moneyball.fragment.discover;

import android.support.v7.widget.RecyclerView;

import com.talrelix.moneyball.adapter.AlbumRecommendAdapter;

/**
 * Recommended albums, each with its subscribe button.
 */
public class RecommendFragment extends DiscoverListFragment {

    public RecommendFragment() {
        super("special/listRecommendSpecial", ALBUMS);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        AlbumRecommendAdapter albumAdapter = new AlbumRecommendAdapter(items, getActivity());
        albumAdapter.setOnAttentionListener(new AlbumRecommendAdapter.OnAttentionListener() {
            @Override
            public void onAttentionToggled(int position, String albumId, boolean attention) {
                // attention is the current state, so passing its negation asks the server for the
                // opposite; an unsubscribed row sends true.
                subscribe(position, albumId, !attention);
            }
        });
        return albumAdapter;
    }
}
