/*
 * Shows interests as cells with an avatar and a name, with each cell's selected state taken from
 * Interest.isSelect(). Binding sets that state on both the background layout and the name text, so
 * selector drawables and text colors on each can show it. Taps on the background layout go to an
 * OnInterestSelectListener with the position and the Interest object. Selection is not changed
 * here.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.Interest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import com.bumptech.glide.Glide;

/**
 * 选择兴趣界面的adapter
 */

public class ChooseInterestAdapter extends RecyclerView.Adapter<ChooseInterestAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Interest> interests;
    private OnInterestSelectListener listener;

    public ChooseInterestAdapter(Context context, List<Interest> interests) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is stored as given, with no empty-list fallback. It must not be null, because
        // getItemCount calls size() on it.
        this.interests = interests;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.choose_interest_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Interest interest = interests.get(position);
        // Only a non-empty URL is loaded, and it is used as it is, with no host prefix; getImgUrl
        // must not return null. For an empty URL no load is started and the view is left
        // unchanged.
        if (interest.getImgUrl().length() != 0) {
            Glide.with(context).load(interest.getImgUrl()).into(holder.avatar);
        }
        holder.name.setText(interest.getName());
        // Selection is applied to the layout and to the text separately, because each view draws
        // its own selected state.
        holder.background.setSelected(interest.isSelect());
        holder.name.setSelected(interest.isSelect());
    }

    @Override
    public int getItemCount() {
        return interests.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout background;
        private CircleImageView avatar;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.ll_background);
            avatar = itemView.findViewById(R.id.img_avatar);
            name = itemView.findViewById(R.id.tv_name);
            // The listener sits on ll_background rather than on itemView, so only taps inside that
            // layout count.
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(getLayoutPosition(), interests.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * adapter的回调操作
     */
    public interface OnInterestSelectListener {
        void onItemSelected(int position, Interest interest);
    }
}
