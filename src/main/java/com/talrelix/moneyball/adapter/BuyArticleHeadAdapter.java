/*
 * Shows a row of user avatars in a RecyclerView, one cell per User in the given list. The
 * clickable flag, fixed at construction, picks the layout and holder for every cell: true gives
 * the small item with a ViewHolder, false the big item with a BigViewHolder, and getItemViewType
 * reports the matching 0 or 1. onBindViewHolder tells the two holders apart by instanceof and
 * loads each avatar through Glide, prefixing relative paths with the image host. Only small cells
 * get a click listener, which compares the user's id with GoldenBallApplication.userInfo and opens
 * MyHomePageActivity or PersonalHomePageActivity with the id as the "id" extra.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;

/**
 * 文章购买者列表的adapter
 */

public class BuyArticleHeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<User> users;
    private boolean clickable;


    public BuyArticleHeadAdapter(List<User> users, Context context, boolean clickable) {
        // A null list becomes an empty CopyOnWriteArrayList, so getItemCount and binding can call
        // the list safely; a non-null list is kept by reference, so caller changes show after a
        // notify call.
        this.users = users == null ? new CopyOnWriteArrayList<User>() : users;
        this.context = context;
        this.clickable = clickable;
        // The inflater is built once from the context and reused by every onCreateViewHolder call.
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored here; the choice rests on clickable alone, the same test
        // getItemViewType uses, so the two stay in step.
        if (clickable) {
            return new ViewHolder(inflater.inflate(R.layout.buy_article_head_item, parent, false));
        } else {
            return new BigViewHolder(inflater.inflate(R.layout.buy_article_head_item_big, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // These numbers mirror the holder classes built in onCreateViewHolder, and both methods
        // must change together.
        if (clickable) {
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by the holder's class, not by viewType.
        User user = this.users.get(position);
        if (holder instanceof ViewHolder) {
            // A null or empty URL loads the layout's placeholder, so no previous avatar is left.
            if (user.getHeadImgUrl() != null && user.getHeadImgUrl().length() != 0) {
                // Values starting with "http" are loaded as they are; anything else is treated as
                // a relative path. For example, "a/b.jpg" is loaded as the image host followed by
                // "a/b.jpg".
                if (user.getHeadImgUrl().startsWith("http")) {
                    Glide.with(context).load(user.getHeadImgUrl()).into(((ViewHolder) holder).avatar);
                } else {
                    Glide.with(context).load("http://image.example/" + user.getHeadImgUrl()).into(((ViewHolder) holder).avatar);
                }
            } else {
                Glide.with(context).load(Integer.valueOf(R.mipmap.avatar_place_holder)).into(((ViewHolder) holder).avatar);
            }
        } else {
            if (user.getHeadImgUrl() != null && user.getHeadImgUrl().length() != 0) {
                if (user.getHeadImgUrl().startsWith("http")) {
                    Glide.with(context).load(user.getHeadImgUrl()).into(((BigViewHolder) holder).avatar);
                } else if (user.getHeadImgUrl().equals("more_header")) {
                    Glide.with(context).load(R.mipmap.more_header).into(((BigViewHolder) holder).avatar);
                } else {
                    Glide.with(context).load("http://image.example/" + user.getHeadImgUrl()).into(((BigViewHolder) holder).avatar);
                }
            } else {
                // Big cells show the more_header image for a null or empty URL, not the avatar
                // placeholder used by small cells.
                Glide.with(context).load(Integer.valueOf(R.mipmap.more_header)).into(((BigViewHolder) holder).avatar);
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * 用户可点击的viewholder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_avatar);
            // The listener is attached once per holder, not per bind. It reads getLayoutPosition
            // at click time, so it uses whichever user the recycled cell currently shows.
            if (clickable) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the logged-in user's own avatar goes to MyHomePageActivity.
                        // equals is called on the list user's id, so that id and
                        // GoldenBallApplication.userInfo must both be non-null.
                        if (users.get(getLayoutPosition()).getId().equals(GoldenBallApplication.userInfo.getId())) {
                            context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", users.get(getLayoutPosition()).getId()));
                        } else {
                            context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", users.get(getLayoutPosition()).getId()));
                        }
                    }
                });
            }
        }
    }

    /**
     * 大头像的viewholder
     */
    public class BigViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;

        public BigViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_avatar);
            // BigViewHolder is only built when clickable is false, so this test fails for every
            // BigViewHolder this adapter creates.
            if (clickable) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (users.get(getLayoutPosition()).getId().equals(GoldenBallApplication.userInfo.getId())) {
                            context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", users.get(getLayoutPosition()).getId()));
                        } else {
                            context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", users.get(getLayoutPosition()).getId()));
                        }
                    }
                });
            }
        }
    }
}
