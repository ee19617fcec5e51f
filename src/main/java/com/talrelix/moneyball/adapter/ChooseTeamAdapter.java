/*
 * Shows a list of teams, each row with the team name and a selection icon that is visible only
 * while that team's select flag is true. A tap changes nothing here: it hands the tapped position
 * and the team's current flag to the listener, which can update the Team and refresh the list.
 * setTeams swaps in a new list and redraws every row.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.Team;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChooseTeamAdapter extends RecyclerView.Adapter<ChooseTeamAdapter.ViewHolder> {

    private LayoutInflater inflater;

    /**
     * Raw list; every item is cast to Team when bound or clicked, so it must hold only Team
     * objects.
     */
    private List teams;

    private Context context;

    private OnTeamSelectListener teamListener;

    public ChooseTeamAdapter(List teams, Context context) {
        // A null list becomes an empty one, so the adapter starts with zero rows.
        this.teams = teams == null ? new CopyOnWriteArrayList<Team>() : teams ;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.team_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The team is read by position on each bind, so a recycled row always shows its current
        // team's name and flag.
        Team team = (Team) teams.get(position);
        holder.teamName.setText(team.getName());
        setSelectedState(team.isSelect(),holder.selectIcon);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout, so unselected rows line up
     * with selected ones.
     */
    private void setSelectedState(boolean isSelected,ImageView selectIcon) {
        if (!isSelected) {
            selectIcon.setVisibility(View.INVISIBLE);
        } else {
            selectIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView teamName;//球队名
        private ImageView selectIcon;//选择按钮

        public ViewHolder(View view) {
            super(view);
            teamName = view.findViewById(R.id.tv_team_name);
            selectIcon = view.findViewById(R.id.img_choose);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != teamListener) {
                        // The flag is read before any change, so tapping an unselected team at
                        // position 2 reports (2, false).
                        teamListener.onTeamSelected(getLayoutPosition(), ((Team)teams.get(getLayoutPosition())).isSelect());
                    }

                }
            });
        }

    }

    public interface OnTeamSelectListener {
        void onTeamSelected(int position, boolean isSelect);
    }

    public void setTeamListener(OnTeamSelectListener listener) {
        this.teamListener = listener;
    }

    /**
     * Replaces the backing list itself rather than its contents.
     */
    public void setTeams(List teams)
    {
        this.teams = teams;
        // A full refresh is needed because every row may now show a different team.
        notifyDataSetChanged();
    }
}
