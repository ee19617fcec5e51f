/*
 * Binds a list of subscription messages into RecyclerView rows, each showing the subscribing user,
 * a time and the subscribed album with its cover, title and description. onCreateViewHolder and
 * onBindViewHolder hand off to inflateHolder and bindItem. Every click listener is set once in the
 * ViewHolder constructor and looks up the row's message by getLayoutPosition at tap time. The name
 * and avatar open the own-profile or other-user profile screen, chosen by comparing ids with the
 * logged-in user. Four areas of the row open the album detail screen.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Msg;
import com.talrelix.moneyball.bean.User;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;
import com.bumptech.glide.Glide;

public class BeSubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * A raw list whose entries are cast to Msg wherever they are read, so it must hold only Msg
     * objects.
     */
    private   List msgs;

    /**
     * Every holder is made by inflateHolder, so the cast to this adapter's ViewHolder succeeds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder= (ViewHolder) holder;
        bindItem(viewHolder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }

    public BeSubAdapter(List messages, Context context) {
        // A null list becomes an empty list, so getItemCount returns 0.
        msgs = messages == null ? new CopyOnWriteArrayList<Msg>() : messages;
        this.context = context;
        inflater=LayoutInflater.from(context);
    }

    @NonNull
    public ViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType){
        return new ViewHolder(inflater.inflate(R.layout.be_sub_item,parent,false));
    }

    public void bindItem(@NonNull ViewHolder holder, int position){
        Msg msg = (Msg) msgs.get(position);
        holder.timeView.setText(DateUtil.formatShortTime(msg.getCreateTime()));
        User user = msg.getUser();
        if(user!=null) {
            // Role 3 shows the second and third children of the avatar layout; every other case
            // hides them, so recycled rows are reset.
            if (user.getRole() == 3) {
                holder.avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
                holder.avatarLayout.getChildAt(2).setVisibility(View.VISIBLE);
            } else {
                holder.avatarLayout.getChildAt(1).setVisibility(View.GONE);
                holder.avatarLayout.getChildAt(2).setVisibility(View.GONE);
            }
            holder.nameView.setText(user.getNickName());

            // A null or whitespace-only avatar URL loads the built-in default image instead, which
            // replaces whatever a recycled row showed.
            if (user.getHeadImgUrl() != null && user.getHeadImgUrl().trim().length() != 0) {
                // Full URLs load as they are, and any other value is treated as a path on the
                // image host.
                if (user.getHeadImgUrl().startsWith("http")) {
                    Glide.with(context).load(user.getHeadImgUrl()).into(holder.avatarView);
                } else {
                    Glide.with(context).load("http://image.example/" + user.getHeadImgUrl()).into(holder.avatarView);
                }
            } else {
                Glide.with(context).load(R.mipmap.background_temp).into(holder.avatarView);
            }
        }else {
            holder.avatarLayout.getChildAt(1).setVisibility(View.GONE);
            holder.avatarLayout.getChildAt(2).setVisibility(View.GONE);
        }
        // Album views are updated only when the message has an album; the cover URL follows the
        // same full-URL-or-host-path rule as the avatar.
        Album special = msg.getSpecial();
        if(special!=null){
          if(special.getImgSrc().startsWith("http")) {
              Glide.with(context).load(special.getImgSrc()).into(holder.photoView);
          }else{
              Glide.with(context).load("http://image.example/"+special.getImgSrc()).into(holder.photoView);
          }
            holder.albumNameView.setText(special.getTitle());

            holder.textView.setText(special.getDesc());
        }
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }


    /**
     * Finds the row's views once per holder and sets all click listeners in the constructor, so
     * bindItem sets none.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private com.rey.material.widget.TextView nameView;
        private android.widget.TextView timeView;
        private ImageView photoView;
        private CircleImageView avatarView;
        private android.widget.TextView albumNameView;
        private LinearLayout itemLayout;
        private RelativeLayout avatarLayout;
        private TextView textView;
        private View divider;
        private LinearLayout upLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            textView =itemView.findViewById(R.id.tv_text);
            avatarLayout = (RelativeLayout) itemView.findViewById(R.id.rl_avatar);
            divider = itemView.findViewById(R.id.view);
            upLayout =itemView.findViewById(R.id.ll_up);
            itemLayout =itemView.findViewById(R.id.ll_item);
            this.nameView = (com.rey.material.widget.TextView) itemView.findViewById(R.id.tv_name);
            this.timeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            this.photoView = (ImageView) itemView.findViewById(R.id.img_photo);
            this.avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            albumNameView = (android.widget.TextView) itemView.findViewById(R.id.tv_album_name);
            // The logged-in user's id decides between the own-profile and other-user profile
            // screens; the message is found at tap time by getLayoutPosition.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Msg) msgs.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context,MyHomePageActivity.class).putExtra("id",((Msg) msgs.get(getLayoutPosition())).getUser().getId()));
                    }else {
                        context.startActivity(new Intent(context,PersonalHomePageActivity.class).putExtra("id",((Msg) msgs.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });


            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Msg) msgs.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context,MyHomePageActivity.class).putExtra("id",((Msg) msgs.get(getLayoutPosition())).getUser().getId()));
                    }else {
                        context.startActivity(new Intent(context,PersonalHomePageActivity.class).putExtra("id",((Msg) msgs.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });
            // The item layout, photo, divider and upper layout all use the same handler: do
            // nothing when the message has no album, otherwise open the album detail with its id
            // and the user's nickname under "NAME".
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Msg) msgs.get(getLayoutPosition())).getSpecial()==null) return;
                    context.startActivity(new Intent(context,ThematicDetailsActivity.class).putExtra("id",((Msg) msgs.get(getLayoutPosition())).getSpecial().getId()).putExtra("NAME",((Msg) msgs.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Msg) msgs.get(getLayoutPosition())).getSpecial()==null) return;
                    context.startActivity(new Intent(context,ThematicDetailsActivity.class).putExtra("id",((Msg) msgs.get(getLayoutPosition())).getSpecial().getId()).putExtra("NAME",((Msg) msgs.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
            divider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Msg) msgs.get(getLayoutPosition())).getSpecial()==null) return;
                    context.startActivity(new Intent(context,ThematicDetailsActivity.class).putExtra("id",((Msg) msgs.get(getLayoutPosition())).getSpecial().getId()).putExtra("NAME",((Msg) msgs.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
            upLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Msg) msgs.get(getLayoutPosition())).getSpecial()==null) return;
                    context.startActivity(new Intent(context,ThematicDetailsActivity.class).putExtra("id",((Msg) msgs.get(getLayoutPosition())).getSpecial().getId()).putExtra("NAME",((Msg) msgs.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
        }
    }

}
