/*
 * Discover tab of the newest albums. Its adapter shares the fragment's items and routes subscribe
 * clicks into subscribe.
 */
package com.talrelix.moneyball.fragment.discover;

import android.support.v7.widget.RecyclerView;

import com.talrelix.moneyball.adapter.NewSharpAdapter;

/**
 * The newest albums, each with its subscribe button.
 */
public class NewSharpFragment extends DiscoverListFragment {

    public NewSharpFragment() {
        super("special/listNewSpecial", ALBUMS);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        NewSharpAdapter albumAdapter = new NewSharpAdapter(items, getActivity());
        albumAdapter.setOnAttentionClickListener(new NewSharpAdapter.OnAttentionClickListener() {
            @Override
            public void onAttentionClick(int position, String id, boolean isAttention) {
                // isAttention is the row's current state, so its negation toggles it: a subscribed
                // row sends subscribe=false.
                subscribe(position, id, !isAttention);
            }
        });
        return albumAdapter;
    }
}
