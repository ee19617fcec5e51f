/*
 * Shows a list of matches in a RecyclerView, choosing one of three row layouts for each match from
 * its state, and opens a detail screen when a row is tapped. getItemViewType passes each match's
 * state to onCreateViewHolder, which inflates the not-started, in-progress or ended layout.
 * onBindViewHolder then fills whichever holder it receives by checking that holder's class. The
 * match list is read both during binding and by the click listeners in every holder, which fetch
 * the match at the row's current position when tapped.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.MatchDetailActivity;
import com.talrelix.moneyball.bean.Match;
import com.rey.material.widget.RelativeLayout;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;

public class MatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Match> matches;
    private LayoutInflater inflater;
    /**
     * Used both to build the inflater and to start MatchDetailActivity from row clicks.
     */
    private Context context;

    public MatchAdapter(List<Match> items, Context context) {
        // A non-null list is kept by reference, not copied, so later changes the caller makes to
        // it show up on the next bind or click; a null argument becomes an empty
        // CopyOnWriteArrayList, giving zero rows.
        this.matches = items == null ? new CopyOnWriteArrayList<Match>() : items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // the view type is the match state
        switch (viewType) {
            case 0:
                return new NotStartedViewHolder(inflater.inflate(R.layout.match_not_started_item, parent, false));
            case 1:
            case 2:
                return new InProgressViewHolder(inflater.inflate(R.layout.match_in_progress_item, parent, false));
            case 3:
                return new EndViewHolder(inflater.inflate(R.layout.match_end_item, parent, false));
            // Any other state falls back to the not-started layout, so a row still appears; for
            // example, state 5 binds through the NotStartedViewHolder branch and shows no score.
            default:
                return new NotStartedViewHolder(inflater.inflate(R.layout.match_not_started_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Match item = matches.get(position);
        if (holder instanceof NotStartedViewHolder) {
            NotStartedViewHolder notStartedViewHolder = (NotStartedViewHolder) holder;
            notStartedViewHolder.matchName.setText(item.getName());
            notStartedViewHolder.homeTeam.setText(item.getHomeTeamName());
            notStartedViewHolder.guestTeam.setText(item.getGuestTeamName());
            // The time text is the weekday name and the formatted time from DateUtil, joined by a
            // space, both computed from the same start time.
            notStartedViewHolder.timeYear.setText(DateUtil.getWeekDayName(item.getStartTime()) + " " + DateUtil.formatTime(item.getStartTime()));
            // Visibility is set in both cases because holders are recycled and may carry the
            // previous row's state; INVISIBLE hides the analysis block but keeps its space in the
            // row.
            if (item.getAnalyseArticleNum() != 0) {
                notStartedViewHolder.analyseLayout.setVisibility(View.VISIBLE);
                // Prefixing "" turns the count into a String, so setText receives text and not a
                // number.
                notStartedViewHolder.analyseArticleNum.setText("" + item.getAnalyseArticleNum());
            } else
                notStartedViewHolder.analyseLayout.setVisibility(View.INVISIBLE);
        } else if (holder instanceof InProgressViewHolder) {
            InProgressViewHolder inProgressViewHolder = (InProgressViewHolder) holder;
            inProgressViewHolder.matchName.setText(item.getName());
            inProgressViewHolder.homeTeam.setText(item.getHomeTeamName());
            inProgressViewHolder.guestTeam.setText(item.getGuestTeamName());
            inProgressViewHolder.timeYear.setText(DateUtil.getWeekDayName(item.getStartTime()) + " " + DateUtil.formatTime(item.getStartTime()));
            if (item.getAnalyseArticleNum() != 0) {
                inProgressViewHolder.analyseLayout.setVisibility(View.VISIBLE);
                inProgressViewHolder.analyseArticleNum.setText("" + item.getAnalyseArticleNum());
            } else
                inProgressViewHolder.analyseLayout.setVisibility(View.INVISIBLE);
            // The score reads home then guest, separated by a colon; for example, home 2 and guest
            // 1 shows 2:1.
            inProgressViewHolder.score.setText(item.getHomeScore() + ":" + item.getGuestScore());
        } else if (holder instanceof EndViewHolder) {
            EndViewHolder endViewHolder = (EndViewHolder) holder;
            endViewHolder.matchName.setText(item.getName());
            endViewHolder.homeTeam.setText(item.getHomeTeamName());
            endViewHolder.guestTeam.setText(item.getGuestTeamName());
            endViewHolder.timeYear.setText(DateUtil.getWeekDayName(item.getStartTime()) + " " + DateUtil.formatTime(item.getStartTime()));
            if (item.getAnalyseArticleNum() != 0) {
                endViewHolder.analyseLayout.setVisibility(View.VISIBLE);
                endViewHolder.analyseArticleNum.setText("" + item.getAnalyseArticleNum());
            } else
                endViewHolder.analyseLayout.setVisibility(View.INVISIBLE);
            endViewHolder.score.setText(item.getHomeScore() + ":" + item.getGuestScore());
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Returns the match's raw state, which onCreateViewHolder treats as the view type.
        return matches.get(position).getState();
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    /**
     * Holder for state 0 and for unknown states; the layout must contain rl_analyse, because a
     * listener is attached to it straight away.
     */
    public class NotStartedViewHolder extends RecyclerView.ViewHolder {
        private TextView matchName;
        private TextView timeYear;
        private TextView timeDetail;
        private TextView homeTeam;
        private TextView guestTeam;
        private TextView score;
        private TextView analyseArticleNum;
        private RelativeLayout analyseLayout;

        public NotStartedViewHolder(View itemView) {
            super(itemView);
            matchName = (TextView) itemView.findViewById(R.id.tv_match_name);
            timeYear = (TextView) itemView.findViewById(R.id.tv_time_year);
            timeDetail = (TextView) itemView.findViewById(R.id.tv_time_detail);
            homeTeam = (TextView) itemView.findViewById(R.id.tv_home_team);
            guestTeam = (TextView) itemView.findViewById(R.id.tv_guest_team);
            score = (TextView) itemView.findViewById(R.id.tv_score);
            analyseArticleNum = (TextView) itemView.findViewById(R.id.tv_analyse_article_num);
            analyseLayout = (RelativeLayout) itemView.findViewById(R.id.rl_analyse);
            // Both the analysis block and the whole row open MatchDetailActivity with the same
            // match, passed in the Intent under the key "match".
            analyseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The match is read at click time from the row's current layout position, so
                    // it reflects the list as it stands when tapped, not when the row was bound.
                    context.startActivity(new Intent(context, MatchDetailActivity.class).putExtra("match", (Serializable) matches.get(getLayoutPosition())));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MatchDetailActivity.class).putExtra("match", (Serializable) matches.get(getLayoutPosition())));
                }
            });
        }
    }

    /**
     * Holder for states 1 and 2, with the same view lookups and click handling as
     * NotStartedViewHolder; its score view is filled during binding.
     */
    public class InProgressViewHolder extends RecyclerView.ViewHolder {
        private TextView matchName;
        private TextView timeYear;
        private TextView timeDetail;
        private TextView homeTeam;
        private TextView guestTeam;
        private TextView score;
        private TextView analyseArticleNum;
        private RelativeLayout analyseLayout;

        public InProgressViewHolder(View itemView) {
            super(itemView);
            matchName = (TextView) itemView.findViewById(R.id.tv_match_name);
            timeYear = (TextView) itemView.findViewById(R.id.tv_time_year);
            timeDetail = (TextView) itemView.findViewById(R.id.tv_time_detail);
            homeTeam = (TextView) itemView.findViewById(R.id.tv_home_team);
            guestTeam = (TextView) itemView.findViewById(R.id.tv_guest_team);
            score = (TextView) itemView.findViewById(R.id.tv_score);
            analyseArticleNum = (TextView) itemView.findViewById(R.id.tv_analyse_article_num);
            analyseLayout = (RelativeLayout) itemView.findViewById(R.id.rl_analyse);
            analyseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MatchDetailActivity.class).putExtra("match", (Serializable) matches.get(getLayoutPosition())));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MatchDetailActivity.class).putExtra("match", (Serializable) matches.get(getLayoutPosition())));
                }
            });
        }
    }

    /**
     * Holder for state 3, set up like InProgressViewHolder, with the final score filled during
     * binding.
     */
    public class EndViewHolder extends RecyclerView.ViewHolder {
        private TextView matchName;
        private TextView timeYear;
        private TextView timeDetail;
        private TextView homeTeam;
        private TextView guestTeam;
        private TextView score;
        private TextView analyseArticleNum;
        private RelativeLayout analyseLayout;

        public EndViewHolder(View itemView) {
            super(itemView);
            matchName = (TextView) itemView.findViewById(R.id.tv_match_name);
            timeYear = (TextView) itemView.findViewById(R.id.tv_time_year);
            timeDetail = (TextView) itemView.findViewById(R.id.tv_time_detail);
            homeTeam = (TextView) itemView.findViewById(R.id.tv_home_team);
            guestTeam = (TextView) itemView.findViewById(R.id.tv_guest_team);
            score = (TextView) itemView.findViewById(R.id.tv_score);
            analyseArticleNum = (TextView) itemView.findViewById(R.id.tv_analyse_article_num);
            analyseLayout = (RelativeLayout) itemView.findViewById(R.id.rl_analyse);
            analyseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MatchDetailActivity.class).putExtra("match", (Serializable) matches.get(getLayoutPosition())));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MatchDetailActivity.class).putExtra("match", (Serializable) matches.get(getLayoutPosition())));
                }
            });
        }
    }
}
