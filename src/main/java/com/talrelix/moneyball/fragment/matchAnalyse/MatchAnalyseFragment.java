/*
 * Lists one match's analysis articles from listMatchArticle, sending the id given to newInstance
 * as matchId.
 */
package com.talrelix.moneyball.fragment.matchAnalyse;

/**
 * The match's analysis articles (its "前瞻" tab).
 */
public class MatchAnalyseFragment extends AnalyseListFragment {

    public MatchAnalyseFragment() {
        super("article/listMatchArticle", "matchId");
    }

    public static MatchAnalyseFragment newInstance(String matchId) {
        return withId(new MatchAnalyseFragment(), matchId);
    }
}
