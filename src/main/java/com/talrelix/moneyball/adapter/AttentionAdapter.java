/*
 * Shows a list of users with an avatar, nickname, signature and a follow toggle, in a
 * RecyclerView. Each bind reads one User from the shared list and resets every view it touches,
 * because holders are recycled between users. Tapping the toggle reports the user's id and current
 * follow flag to an OnAttentionListener. The adapter does not flip the flag, so the host updates
 * the User and notifies. Tapping the row opens the current user's own home page when the ids
 * match, and otherwise the other user's page, passing the id as extra "id".
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.bean.User;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list whose elements are cast to User on bind and on click.
     */
    private List users;
    private OnAttentionListener listener;

    public AttentionAdapter(List users, Context context) {
        // A null list becomes an empty CopyOnWriteArrayList, so the adapter starts with 0 rows.
        this.users = users == null ? new CopyOnWriteArrayList() : users;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public AttentionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.attention_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttentionAdapter.ViewHolder viewHolder, int i) {
        User user = (User) users.get(i);
        // A null or empty avatar path clears the image. A value starting with "http" loads as given.
        // Anything else is appended to the image host prefix.
        if (user.getHeadImgUrl() != null && user.getHeadImgUrl().length() != 0) {
            if (user.getHeadImgUrl().startsWith("http")) {
                Glide.with(context).load(user.getHeadImgUrl()).into(viewHolder.avatarView);
            } else {
                Glide.with(context).load("http://image.cdn.example/" + user.getHeadImgUrl()).into(viewHolder.avatarView);
            }
        } else {
            Glide.with(context).load((String) null).into(viewHolder.avatarView);
        }


        if (user != null) {
            viewHolder.nameText.setText(user.getNickName());
            // Integer.valueOf(3).equals also handles a null role, treating it as not 3. Children 1
            // and 2 of the avatar layout are chosen by index, so they depend on the child order in
            // attention_item.
            if (Integer.valueOf(3).equals(user.getRole())) {
                viewHolder.avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
                viewHolder.avatarLayout.getChildAt(2).setVisibility(View.VISIBLE);
            } else {
                viewHolder.avatarLayout.getChildAt(1).setVisibility(View.GONE);
                viewHolder.avatarLayout.getChildAt(2).setVisibility(View.GONE);
            }
        }else {
            viewHolder.avatarLayout.getChildAt(1).setVisibility(View.GONE);
            viewHolder.avatarLayout.getChildAt(2).setVisibility(View.GONE);
        }
        viewHolder.nameText.setText(user.getNickName());
        // A null or empty signature shows a fixed placeholder string instead of a blank line.
        if (user.getAutograph() != null && user.getAutograph().length() != 0) {
            viewHolder.autographText.setText(user.getAutograph());
        } else {
            viewHolder.autographText.setText("暂无签名");
        }
        // Called on every bind so a recycled holder never keeps the previous user's button state.
        updateAttentionButton(user.isAttention(), viewHolder.attentionButton);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout avatarLayout;
        private CircleImageView avatarView;
        private android.widget.TextView nameText;
        private android.widget.TextView autographText;
        private com.rey.material.widget.TextView attentionButton;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarLayout = itemView.findViewById(R.id.rl_avatar);
            avatarView = itemView.findViewById(R.id.img_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            autographText = itemView.findViewById(R.id.tv_text);
            attentionButton = itemView.findViewById(R.id.tv_attention);
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The flag passed is the value before the click; the button only changes
                        // after the host updates the User and the row is bound again.
                        listener.onAttentionClick(getLayoutPosition(), ((User) users.get(getLayoutPosition())).getId(), ((User) users.get(getLayoutPosition())).isAttention());
                    }
                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compares against GoldenBallApplication.userInfo, so that object must be set
                    // before a row is tapped, and the row's user id must be non-null.
                    if (((User) users.get(getLayoutPosition())).getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", ((User) users.get(getLayoutPosition())).getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", ((User) users.get(getLayoutPosition())).getId()));
                    }
                }
            });
        }
    }

    /**
     * Selected state and label move together: true shows the cancel text with the selected look,
     * false shows the follow text.
     */
    private void updateAttentionButton(boolean attention, com.rey.material.widget.TextView attentionButton) {
        attentionButton.setSelected(attention);
        if (attention) {
            attentionButton.setText(R.string.cancel_attention);
        } else {
            attentionButton.setText(R.string.attention);
        }
    }

    public interface OnAttentionListener {

        /**
         * toId is the tapped user's id, and isAttention is that user's follow flag at the moment
         * of the tap.
         */
        void onAttentionClick(int position, String toId, boolean isAttention);
    }

    public void setOnAttentionListener(OnAttentionListener listener) {
        this.listener = listener;
    }
}
