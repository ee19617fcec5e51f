/*
 * Discover tab of hot albums, read from the hot-album route into HotAdapter; no subscribe listener
 * is attached here.
 */
package com.talrelix.moneyball.fragment.discover;

import android.support.v7.widget.RecyclerView;

import com.talrelix.moneyball.adapter.HotAdapter;

/**
 * Hot albums.
 */
public class HotFragment extends DiscoverListFragment {

    public HotFragment() {
        super("special/listHotSpecial", ALBUMS);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new HotAdapter(items, getActivity());
    }
}
