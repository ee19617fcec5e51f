/*
 * Lists users in rows that can be swiped open to reveal extra actions. Each row shows an avatar,
 * nickname, signature and a follow button, and role 3 users also get a notification toggle.
 * Binding resets every view per user, including the role 3 badges and the toggle's visibility,
 * because holders are recycled. The follow button and the media follow button both report to
 * onAttentionClick. The push toggle reports to onPushClick and then closes the swipe menu. Both
 * report the user's id and current flag, and the host must update the User and notify for the row
 * to change. Tapping the content area opens the current user's own home page or another user's
 * page.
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
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;

public class AttentionSubAdapter extends RecyclerView.Adapter<AttentionSubAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list whose elements are cast to User on bind and on every click.
     */
    private List users;
    private OnSubItemListener listener;

    public AttentionSubAdapter(List users, Context context) {
        // A null list becomes an empty CopyOnWriteArrayList, so getItemCount returns 0.
        this.users = users == null ? new CopyOnWriteArrayList() : users;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public AttentionSubAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.attention_sub_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttentionSubAdapter.ViewHolder viewHolder, int i) {
        User user = (User) users.get(i);
        if (user.getHeadImgUrl() != null && user.getHeadImgUrl().length() != 0) {
            if (user.getHeadImgUrl().startsWith("http")) {
                Glide.with(context).load(user.getHeadImgUrl()).into(viewHolder.avatarView);
            } else {
                Glide.with(context).load("http://image.cdn.example/" + user.getHeadImgUrl()).into(viewHolder.avatarView);
            }
        } else {
            Glide.with(context).load((String) null).into(viewHolder.avatarView);
        }
        // Appending "" makes a null nickname show as the text "null".
        viewHolder.nameText.setText(user.getNickName() + "");
        // The null check comes first because comparing a null Integer with 3 would throw on
        // unboxing. Children 1 and 2 of the avatar layout are chosen by index.
        if (user.getRole() != null && user.getRole() == 3) {
            viewHolder.avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
            viewHolder.avatarLayout.getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            viewHolder.avatarLayout.getChildAt(1).setVisibility(View.GONE);
            viewHolder.avatarLayout.getChildAt(2).setVisibility(View.GONE);
        }
        // A null or empty signature gets a fixed placeholder string.
        if (user.getAutograph() != null && user.getAutograph().length() != 0) {
            viewHolder.autographText.setText(user.getAutograph());
        } else {
            viewHolder.autographText.setText("暂无签名");
        }
        updateAttentionButton(user.isAttention(), viewHolder.attentionButton);
        // Only role 3 users get the push button updated and made visible. For other roles it is
        // hidden.
        if (user.getRole()!=null && user.getRole()==3){
            updatePushButton(user.isPush(), viewHolder.pushButton);
        } else {
            // Hiding here is undone by updatePushButton when the holder is later bound to a role 3
            // user.
            viewHolder.pushButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private RelativeLayout avatarLayout;
        private CircleImageView avatarView;
        private android.widget.TextView nameText;
        private android.widget.TextView autographText;
        private com.rey.material.widget.TextView attentionButton;
        private SwipeMenuLayout swipeMenu;
        private com.rey.material.widget.TextView pushButton;
        /**
         * A second follow control, tv_media_attention, which sends the same callback as the main
         * follow button.
         */
        private com.rey.material.widget.TextView attentionMediaButton;

        public ViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.ll);
            avatarLayout = itemView.findViewById(R.id.rl_avatar);
            avatarView = itemView.findViewById(R.id.img_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            autographText = itemView.findViewById(R.id.tv_text);
            attentionButton = itemView.findViewById(R.id.tv_attention);
            swipeMenu = itemView.findViewById(R.id.swipe);
            pushButton = itemView.findViewById(R.id.tv_media_push);
            attentionMediaButton = itemView.findViewById(R.id.tv_media_attention);
            pushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The callback gets the push flag as it was before the click.
                        // swipeMenu.quickClose() runs after it, and only when a listener is set.
                        listener.onPushClick(getLayoutPosition(), ((User) users.get(getLayoutPosition())).getId(), ((User) users.get(getLayoutPosition())).isPush());
                        swipeMenu.quickClose();
                    }
                }
            });

            attentionMediaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Unlike the push toggle, this does not close the swipe menu after the
                        // callback.
                        listener.onAttentionClick(getLayoutPosition(), ((User) users.get(getLayoutPosition())).getId(), ((User) users.get(getLayoutPosition())).isAttention());
                    }
                }
            });
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAttentionClick(getLayoutPosition(), ((User) users.get(getLayoutPosition())).getId(), ((User) users.get(getLayoutPosition())).isAttention());
                    }
                }
            });

            // The click handler sits on the content layout rather than on the whole item view. The
            // target depends on whether the row's id matches GoldenBallApplication.userInfo, which
            // must be set.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * true shows the cancel text with the selected look, and false shows the follow text.
     */
    private void updateAttentionButton(boolean attention, com.rey.material.widget.TextView attentionButton) {
        attentionButton.setSelected(attention);
        if (attention) {
            attentionButton.setText(R.string.cancel_attention);
        } else {
            attentionButton.setText(R.string.attention);
        }
    }
    private void updatePushButton(boolean push, com.rey.material.widget.TextView pushButton) {
        // Restores visibility, because a recycled holder may have been hidden by an earlier bind
        // to a user whose role is not 3.
        if (pushButton.getVisibility()!=View.VISIBLE){
            pushButton.setVisibility(View.VISIBLE);
        }
        pushButton.setSelected(push);
        if (push) {
            pushButton.setText(R.string.close_push);
        } else {
            pushButton.setText(R.string.open_push);
        }
    }

    public interface OnSubItemListener {

        void onAttentionClick(int position, String toId, boolean isAttention);

        /**
         * Sent only from role 3 rows' toggle in practice, since other roles have it hidden.
         */
        void onPushClick(int position, String toId, boolean isPush);
    }

    public void setOnSubItemListener(OnSubItemListener listener) {
        this.listener = listener;
    }

}
