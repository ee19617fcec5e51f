/*
 * Lists one team's articles from listTeamArticle, with the guest team id from newInstance sent as
 * teamId.
 */
package com.talrelix.moneyball.fragment.matchAnalyse;

/**
 * The guest team's analysis articles.
 */
public class MatchGuestTeamFragment extends AnalyseListFragment {

    public MatchGuestTeamFragment() {
        super("article/listTeamArticle", "teamId");
    }

    public static MatchGuestTeamFragment newInstance(String guestTeamId) {
        return withId(new MatchGuestTeamFragment(), guestTeamId);
    }
}
