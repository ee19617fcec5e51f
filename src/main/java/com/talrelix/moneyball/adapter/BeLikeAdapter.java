/*
 * Binds a list of "liked" messages into RecyclerView rows, each showing the liking user, a time
 * and the article concerned. onCreateViewHolder and onBindViewHolder hand off to inflateHolder and
 * bindItem. Each article row uses one of two layouts: a picture layout when the article has a
 * first picture, and a text-only layout when it does not. Tapping the name or avatar opens the
 * own-profile screen or the other-user profile screen, chosen by comparing ids with the logged-in
 * user. Tapping either article layout opens the article detail screen.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.Msg;
import com.talrelix.moneyball.bean.User;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BeLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * A raw list whose entries are cast to Msg at bind and click time, so it must hold only Msg
     * objects.
     */
    private   List msgs;
    /**
     * Gives photo loads a gray placeholder while the image is loading.
     */
    private final RequestOptions placeholderOptions;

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

    public BeLikeAdapter(List messages, Context context) {
        // A null list becomes an empty list, so getItemCount returns 0.
        msgs = messages == null ? new CopyOnWriteArrayList<Msg>() : messages;
        this.context = context;
        inflater=LayoutInflater.from(context);
        placeholderOptions=new RequestOptions();
        placeholderOptions.placeholder(R.color.bg_gray);
    }

    @NonNull
    public ViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType){
        return new ViewHolder(inflater.inflate(R.layout.be_like_item,parent,false));
    }

    public void bindItem(@NonNull ViewHolder holder, int position){
        final   Msg msg = (Msg) msgs.get(position);
        holder.timeView.setText(DateUtil.formatShortTime(msg.getCreateTime()));
        final User user = msg.getUser();
        if(user!=null) {
            holder.nameView.setText(user.getNickName());
            // Role 3 shows the second and third children of the avatar layout; every other case
            // hides them, so a recycled row never keeps them from an earlier item.
            if (user.getRole() == 3) {
                holder.avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
                holder.avatarLayout.getChildAt(2).setVisibility(View.VISIBLE);
            } else {
                holder.avatarLayout.getChildAt(1).setVisibility(View.GONE);
                holder.avatarLayout.getChildAt(2).setVisibility(View.GONE);
            }
        }else {
            holder.avatarLayout.getChildAt(1).setVisibility(View.GONE);
            holder.avatarLayout.getChildAt(2).setVisibility(View.GONE);
        }
        if(user!=null) {
            holder.nameView.setText(user.getNickName());
        }
        // This listener is set again on each bind and keeps this row's user, so it always opens
        // the profile of the user shown.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user.getId().equals(GoldenBallApplication.userInfo.getId())){
                    context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id",user.getId()));
                }else{
                    context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id",user.getId()));
                }
            }
        });


        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user.getId().equals(GoldenBallApplication.userInfo.getId())){
                    context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id",user.getId()));
                }else{
                    context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id",user.getId()));

                }
            }
        });
        Article article = msg.getArticle();
        // Article-related views, including the avatar, are updated only when the message has an
        // article.
        if(article!=null) {
            if(user!=null && user.getHeadImgUrl()!=null && user.getHeadImgUrl().length()!=0) {
                if(user.getHeadImgUrl().startsWith("http")) {
                    Glide.with(context).load(user.getHeadImgUrl()).into(holder.avatarView);
                }else{
                    Glide.with(context).load("http://image.example/"+user.getHeadImgUrl()).into(holder.avatarView);
                }
            }else{
                // Clears the avatar when there is no URL, so a recycled row does not show another
                // user's picture.
                Glide.with(context).clear(holder.avatarView);
            }
            // An empty first-picture URL picks the text-only layout with "nickname: digest";
            // otherwise the picture layout is shown with image, title and digest.
            if (article.getFirstPictureUrl().length() == 0) {
                // Visibility is set only when it differs, so each row ends up with exactly one of
                // the two layouts visible.
                if(holder.upLayout.getVisibility()==View.VISIBLE) {
                    holder.upLayout.setVisibility(View.GONE);
                }
                if(holder.downLayout.getVisibility()!=View.VISIBLE) {
                    holder.downLayout.setVisibility(View.VISIBLE);
                }
                holder.infoView.setText(article.getUserNickName() + ": " + article.getDigest()
                );
            } else {
                if(holder.upLayout.getVisibility()!=View.VISIBLE) {
                    holder.upLayout.setVisibility(View.VISIBLE);
                }
                if(holder.downLayout.getVisibility()==View.VISIBLE) {
                    holder.downLayout.setVisibility(View.GONE);
                }
                Log.i("beLike11", "onBindViewHolder: "+article.getFirstPictureUrl());
                // Full URLs load as they are; any other value is prefixed with the image host,
                // like the avatar.
                if (article.getFirstPictureUrl().startsWith("http")){
                    Glide.with(context).applyDefaultRequestOptions(placeholderOptions).load(article.getFirstPictureUrl()).into(holder.photoView);
                }else{
                    Glide.with(context).applyDefaultRequestOptions(placeholderOptions).load("http://image.example/"+article.getFirstPictureUrl()).into(holder.photoView);

                }
                holder.titleView.setText(article.getTitle());
                holder.contentView.setText(article.getDigest()
                );
            }
        }
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }


    /**
     * Finds the row's views once per holder and sets the article click listeners here rather than
     * in bindItem.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView nameView;
        private RelativeLayout avatarLayout;
        private android.widget.TextView timeView;
        private LinearLayout upLayout;
        private ImageView photoView;
        private android.widget.TextView titleView;
        private android.widget.TextView contentView;
        private LinearLayout downLayout;
        private android.widget.TextView infoView;
        public ViewHolder(View itemView) {
            super(itemView);
            avatarView =itemView.findViewById(R.id.img_avatar);
            nameView =itemView.findViewById(R.id.tv_name);
            timeView =itemView.findViewById(R.id.tv_time);
            upLayout =itemView.findViewById(R.id.ll_up);
            photoView =itemView.findViewById(R.id.img_photo);
            titleView =itemView.findViewById(R.id.tv_title);
            contentView =itemView.findViewById(R.id.tv_text_content);
            downLayout =itemView.findViewById(R.id.ll_down);
            infoView =itemView.findViewById(R.id.tv_text_info);
            avatarLayout = itemView.findViewById(R.id.rl_avatar);

            upLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition finds the message at tap time, so the listener set once in
                    // the constructor stays correct after the holder is rebound to another row.
                    startActivityWithExtra(ArticleDetailActivity.class,"id",((Msg) msgs.get(getLayoutPosition())).getArticle().getId());
                }
            });
            downLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityWithExtra(ArticleDetailActivity.class,"id",((Msg) msgs.get(getLayoutPosition())).getArticle().getId());

                }
            });
        }
    }

    /**
     * 带有extra的跳转，此方法适用于跳转为startActivity(new Intent(context,c).putExtra(key,value))
     * @param c 界面类
     * @param key extra的key
     * @param value extra的value
     */
    protected void startActivityWithExtra(Class c, String key, String value){
        context.startActivity(new Intent(context,c).putExtra(key,value));
    }
}
