/*
 * Lists one team's articles from listTeamArticle, with the home team id sent as teamId.
 */
package com.talrelix.moneyball.fragment.matchAnalyse;

/**
 * The home team's analysis articles.
 */
public class MatchHomeTeamFragment extends AnalyseListFragment {

    public MatchHomeTeamFragment() {
        super("article/listTeamArticle", "teamId");
    }

    public static MatchHomeTeamFragment newInstance(String homeTeamId) {
        return withId(new MatchHomeTeamFragment(), homeTeamId);
    }
}
