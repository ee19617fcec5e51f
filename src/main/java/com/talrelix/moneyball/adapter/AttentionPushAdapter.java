/*
 * Lists users with an avatar, nickname, signature and a button that turns notifications for that
 * user on or off. Binding reads one User per row and resets the avatar, texts and button state on
 * every call so that recycled holders show only the current user. The button reports the user's id
 * and current push flag to an OnPushListener and leaves the list unchanged; the host must update
 * the User and notify. A row tap opens the current user's own home page when the ids match, and
 * otherwise the other user's page, with the id as extra "id". It reuses the attention_item layout,
 * with its follow button acting as the push button.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class AttentionPushAdapter extends RecyclerView.Adapter<AttentionPushAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list; elements are cast to User wherever they are read.
     */
    private List users;
    private OnPushListener listener;

    public AttentionPushAdapter(List users, Context context) {
        // A null list is swapped for an empty CopyOnWriteArrayList, giving 0 rows.
        this.users = users == null ? new CopyOnWriteArrayList() : users;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public AttentionPushAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.attention_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttentionPushAdapter.ViewHolder viewHolder, int i) {
        User user = (User) users.get(i);
        // A null or empty avatar path clears the image. An "http" value loads as given. Other values
        // are appended to the image host prefix.
        if (user.getHeadImgUrl() != null && user.getHeadImgUrl().length() != 0) {
            if (user.getHeadImgUrl().startsWith("http")) {
                Glide.with(context).load(user.getHeadImgUrl()).into(viewHolder.avatarView);
            } else {
                Glide.with(context).load("http://image.cdn.example/" + user.getHeadImgUrl()).into(viewHolder.avatarView);
            }
        } else {
            Glide.with(context).load((String) null).into(viewHolder.avatarView);
        }
        // Appending "" means a null nickname is shown as the text "null".
        viewHolder.nameText.setText(user.getNickName() + "");
        // A null or empty signature is shown as empty.
        if (user.getAutograph() != null) {
            viewHolder.autographText.setText(user.getAutograph());
        } else {
            viewHolder.autographText.setText("");
        }
        // Applied on every bind because holders are reused across users.
        updatePushButton(user.isPush(), viewHolder.pushButton);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private android.widget.TextView nameText;
        private android.widget.TextView autographText;
        private com.rey.material.widget.TextView pushButton;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            autographText = itemView.findViewById(R.id.tv_text);
            // tv_attention from the shared layout serves as the push toggle here.
            pushButton = itemView.findViewById(R.id.tv_attention);
            pushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The flag passed is the one before the tap; nothing here changes it.
                        listener.onPushClick(getLayoutPosition(), ((User) users.get(getLayoutPosition())).getId(), ((User) users.get(getLayoutPosition())).isPush());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needs GoldenBallApplication.userInfo to be set, and the tapped user's id to
                    // be non-null.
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
     * Selected state and label stay paired: push on shows the close text, push off shows the open
     * text.
     */
    private void updatePushButton(boolean push, com.rey.material.widget.TextView pushButton) {
        pushButton.setSelected(push);
        if (push) {
            pushButton.setText(R.string.close_push);
        } else {
            pushButton.setText(R.string.open_push);
        }
    }

    public interface OnPushListener {

        /**
         * isPush is the user's notification flag as stored in the list at the moment of the tap.
         */
        void onPushClick(int position, String toId, boolean isPush);
    }

    public void setOnPushListener(OnPushListener listener) {
        this.listener = listener;
    }
}
