/*
 * Shows a list of matches as rows of three kinds, choosing the layout from each match's state
 * value and filling in the match name, both team names, the start date, the weekday with the start
 * time and, on in-progress and ended rows, the score. getItemViewType returns the raw state,
 * onCreateViewHolder maps that number to a holder class, and onBindViewHolder picks its fields by
 * the holder's class, so these three methods must keep the same mapping. A tap on any row reports
 * "home VS guest" and the match id to the listener given through setMatchListener. The list passed
 * to the constructor is kept as the adapter's data, so its size and order decide what is shown.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.Match;
import com.rey.material.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;

/**
 * Holders are plain RecyclerView.ViewHolder, so binding has to test the concrete holder class
 * before it touches any field.
 */
public class ChooseMatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater inflater;

    private Context context;

    private List<Match> matches;

    private OnMatchClickListener matchListener;
    public ChooseMatchAdapter(List matches, Context context) {
        // A null list becomes an empty thread-safe list, so getItemCount returns 0 and no row is
        // created, instead of failing on a null field.
        this.matches = matches == null ? new CopyOnWriteArrayList<Match>() : matches ;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // State 0 gets the not-started layout, states 1 and 2 share the in-progress layout and
        // state 3 gets the ended layout; for example a match with state 2 is drawn exactly like
        // one with state 1.
        switch (viewType) {
            case 0://未开始
                return new NotStartedViewHolder(inflater.inflate(R.layout.match_not_started_item, parent, false));
            case 1://进行中
            case 2://进行中
                return new InProgressViewHolder(inflater.inflate(R.layout.match_in_progress_item, parent, false));
            case 3://结束
                return new EndViewHolder(inflater.inflate(R.layout.match_end_item, parent, false));
        }
        // Any state outside 0 to 3, for example 7, falls through to the not-started layout rather
        // than failing.
        return new NotStartedViewHolder(inflater.inflate(R.layout.match_not_started_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The match is read fresh by position on every bind, because a recycled holder may have
        // shown a different match before.
        Match match = matches.get(position);
        // Not-started rows never set scoreText, so that view keeps whatever text its layout gives
        // it; only in-progress and ended rows write "home : guest", for example "2 : 1".
        if(holder instanceof NotStartedViewHolder)
        {
            ((NotStartedViewHolder) holder).matchName.setText(match.getName());
            ((NotStartedViewHolder) holder).homeTeamText.setText(match.getHomeTeamName());
            ((NotStartedViewHolder) holder).guestTeamText.setText(match.getGuestTeamName());
            ((NotStartedViewHolder) holder).yearText.setText(DateUtil.formatMonthDay(match.getStartTime()));
            ((NotStartedViewHolder) holder).detailText.setText(DateUtil.getWeekDayName(match.getStartTime()) + " " + DateUtil.formatTime(match.getStartTime()));
        }else if(holder instanceof InProgressViewHolder){
            ((InProgressViewHolder) holder).matchName.setText(match.getName());
            ((InProgressViewHolder) holder).homeTeamText.setText(match.getHomeTeamName());
            ((InProgressViewHolder) holder).guestTeamText.setText(match.getGuestTeamName());
            ((InProgressViewHolder) holder).yearText.setText(DateUtil.formatMonthDay(match.getStartTime()));
            ((InProgressViewHolder) holder).detailText.setText(DateUtil.getWeekDayName(match.getStartTime()) + " " + DateUtil.formatTime(match.getStartTime()));
            ((InProgressViewHolder) holder).scoreText.setText(match.getHomeScore()+" : "+match.getGuestScore());
        }else if(holder instanceof EndViewHolder){
            ((EndViewHolder) holder).matchName.setText(match.getName());
            ((EndViewHolder) holder).homeTeamText.setText(match.getHomeTeamName());
            ((EndViewHolder) holder).guestTeamText.setText(match.getGuestTeamName());
            ((EndViewHolder) holder).yearText.setText(DateUtil.formatMonthDay(match.getStartTime()));
            ((EndViewHolder) holder).detailText.setText(DateUtil.getWeekDayName(match.getStartTime()) + " " + DateUtil.formatTime(match.getStartTime()));
            ((EndViewHolder) holder).scoreText.setText(match.getHomeScore()+" : "+match.getGuestScore());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView reuses a holder only for rows of the same view type, so returning the state
        // here keeps each match bound to a holder of its own layout.
        Match match = matches.get(position);
        return match.getState();
    }

    @Override
    public int getItemCount() {
        // The row count follows the current list size, so changes to the list appear only after
        // the adapter is notified.
        return matches.size();
    }

    /**
     * Layout for state 0 and for any unknown state; it looks up the same views as the other two
     * holders.
     */
    public class NotStartedViewHolder extends RecyclerView.ViewHolder
    {

        private TextView matchName;//比赛名称  China Super League
        private TextView yearText;//比赛时间  11月21日
        private TextView detailText;//日期+开始时间  周六 20:35
        private TextView homeTeamText;//主队  江苏
        private TextView guestTeamText;//客队  北京中赫国安
        private TextView scoreText;//积分 0:0
        private TextView analyseCountText;//分析文章数 3篇
        private RelativeLayout analyseLayout;

        /**
         * The views are looked up once here and kept, so binding only sets text and never searches
         * the view tree.
         */
        public NotStartedViewHolder(View view) {
            super(view);
            matchName = view.findViewById(R.id.tv_match_name);
            yearText = view.findViewById(R.id.tv_time_year);
            detailText = view.findViewById(R.id.tv_time_detail);
            homeTeamText = view.findViewById(R.id.tv_home_team);
            guestTeamText = view.findViewById(R.id.tv_guest_team);
            scoreText = view.findViewById(R.id.tv_score);
            analyseCountText = view.findViewById(R.id.tv_analyse_article_num);
            analyseLayout = view.findViewById(R.id.rl_analyse);

            // Giving the analyse area its own click listener makes it clickable and consumes taps
            // there, so tapping it does not also fire the whole row's click.
            analyseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The handler reads the current list and position at click time rather than values
            // captured when the row was bound, so it follows later changes to the list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != matchListener) {
                        // For a match with home team "A" and guest team "B" the listener receives
                        // "A VS B" and that match's id; when no listener is set the tap does
                        // nothing.
                        matchListener.onMatchClick(matches.get(getLayoutPosition()).getHomeTeamName() + " VS "
                                + matches.get(getLayoutPosition()).getGuestTeamName(), matches.get(getLayoutPosition()).getId());
                    }
                }
            });
        }
    }

    /**
     * Used for states 1 and 2; it is bound with the same fields as an ended row, score included.
     */
    public class InProgressViewHolder extends RecyclerView.ViewHolder
    {

        private TextView matchName;//比赛名称  China Super League
        private TextView yearText;//比赛时间  11月21日
        private TextView detailText;//日期+开始时间  周六 20:35
        private TextView homeTeamText;//主队  江苏
        private TextView guestTeamText;//客队  北京中赫国安
        private TextView scoreText;//积分 0:0
        private TextView analyseCountText;//分析文章数 3篇
        private RelativeLayout analyseLayout;

        public InProgressViewHolder(View view) {
            super(view);
            matchName = view.findViewById(R.id.tv_match_name);
            yearText = view.findViewById(R.id.tv_time_year);
            detailText = view.findViewById(R.id.tv_time_detail);
            homeTeamText = view.findViewById(R.id.tv_home_team);
            guestTeamText = view.findViewById(R.id.tv_guest_team);
            scoreText = view.findViewById(R.id.tv_score);
            analyseCountText = view.findViewById(R.id.tv_analyse_article_num);
            analyseLayout = view.findViewById(R.id.rl_analyse);

            analyseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Same click path as the other holders: position at click time, joined team names and
            // match id, and only when a listener is set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != matchListener) {
                        matchListener.onMatchClick(matches.get(getLayoutPosition()).getHomeTeamName() + " VS "
                                + matches.get(getLayoutPosition()).getGuestTeamName(), matches.get(getLayoutPosition()).getId());
                    }
                }
            });
        }
    }

    /**
     * Used only for state 3.
     */
    public class EndViewHolder extends RecyclerView.ViewHolder
    {

        private TextView matchName;//比赛名称  China Super League
        private TextView yearText;//比赛时间  11月21日
        private TextView detailText;//日期+开始时间  周六 20:35
        private TextView homeTeamText;//主队  江苏
        private TextView guestTeamText;//客队  北京中赫国安
        private TextView scoreText;//积分 0:0
        private TextView analyseCountText;//分析文章数 3篇
        private RelativeLayout analyseLayout;

        public EndViewHolder(View view) {
            super(view);
            matchName = view.findViewById(R.id.tv_match_name);
            yearText = view.findViewById(R.id.tv_time_year);
            detailText = view.findViewById(R.id.tv_time_detail);
            homeTeamText = view.findViewById(R.id.tv_home_team);
            guestTeamText = view.findViewById(R.id.tv_guest_team);
            scoreText = view.findViewById(R.id.tv_score);
            analyseCountText = view.findViewById(R.id.tv_analyse_article_num);
            analyseLayout = view.findViewById(R.id.rl_analyse);

            analyseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Same click path as the other holders, so every row kind reports a tap the same way.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != matchListener) {
                        matchListener.onMatchClick(matches.get(getLayoutPosition()).getHomeTeamName() + " VS "
                                + matches.get(getLayoutPosition()).getGuestTeamName(), matches.get(getLayoutPosition()).getId());
                    }
                }
            });
        }
    }

    /**
     * The first argument is the joined team names built by the holders, not the match's own name.
     */
    public interface OnMatchClickListener {
        void onMatchClick(String matchName, String matchId);
    }

    /**
     * It can be set or replaced at any time, because every click handler reads this field when the
     * tap happens; null turns click reporting off.
     */
    public void setMatchListener(OnMatchClickListener listener) {
        this.matchListener = listener;
    }
}
