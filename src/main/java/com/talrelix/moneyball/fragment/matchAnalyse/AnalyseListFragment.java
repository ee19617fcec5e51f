package com.talrelix.moneyball.fragment.matchAnalyse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.InformationAdapterNew;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.fragment.PagedListFragment;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;

import java.util.List;

import unnamed.ImageWatcherImageLoader;

/**
 * A tab of the match detail: the analysis articles of one team or match (the id argument), shown
 * with the feed's adapter.
 */
abstract class AnalyseListFragment extends PagedListFragment {
    /**
     * Beside the match list's server; the id goes as idKey.
     */
    private final String route, idKey;

    AnalyseListFragment(String route, String idKey) {
        super(new TypeToken<List<Article>>() {
        }.getType());
        this.route = route;
        this.idKey = idKey;
    }

    static <T extends Fragment> T withId(T fragment, String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String url() {
        return "http://app.example/moneyball/api/" + route + "?" + idKey + "=" + getArguments().getString("id");
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new InformationAdapterNew(items, getActivity(),
                ImageWatcherHelper.with(getActivity(), new ImageWatcherImageLoader()).setErrorImageRes(R.mipmap.error_picture));
    }
}
