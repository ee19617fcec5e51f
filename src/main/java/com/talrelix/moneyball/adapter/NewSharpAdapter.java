/*
 * Shows a list of Album recommendation cards, each with a cover, name, description and a subscribe
 * button whose text and selected state follow the album's isAttention flag. Binding loads the
 * cover through Glide using shared request options. Taps on the subscribe button are handed to
 * OnAttentionClickListener along with the position, album id and current state; the adapter itself
 * does not change the album or the button. Tapping the card opens the owner's album screen when
 * the logged-in user owns the album, or the thematic detail screen otherwise.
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
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.activity.my.MyAlbumDetailActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class NewSharpAdapter extends RecyclerView.Adapter {

    /**
     * Raw list cast to Album by position; a CopyOnWriteArrayList stands in when null is passed.
     */
    private List albums;
    private Context context;
    /**
     * Applied as Glide's default request options on each cover load: no animation, and
     * background_temp as the placeholder.
     */
    private final RequestOptions imageLoadOptions;
    private LayoutInflater inflater;

    private OnAttentionClickListener attentionClickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only ever makes this class's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the album_recommend_item layout.
        return createItemViewHolder(parent, viewType);
    }

    public NewSharpAdapter(List albums, Context context) {
        this.albums = albums == null ? new CopyOnWriteArrayList() : albums;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        imageLoadOptions = new RequestOptions();
        imageLoadOptions.dontAnimate();
        imageLoadOptions.placeholder(R.mipmap.background_temp);
    }

    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.album_recommend_item, parent, false));
    }

    /**
     * Casts the item to Album, so every element of albums must be an Album.
     */
    public void bindItem(@NonNull ViewHolder holder, int position) {
        Album album = (Album) albums.get(position);
        // getImgSrc() is dereferenced directly, so it must be non-null. An empty string clears the
        // cover instead of loading.
        if (album.getImgSrc().length() != 0) {
            // A relative image path gets the image host prefix; a value starting with "http" loads
            // unchanged.
            if (album.getImgSrc().startsWith("http")) {
                Glide.with(context).applyDefaultRequestOptions(imageLoadOptions).load(album.getImgSrc()).into(holder.coverView);
            } else {
                Glide.with(context).applyDefaultRequestOptions(imageLoadOptions).load("http://image.talrelix.com/" + album.getImgSrc()).into(holder.coverView);
            }
        } else {
            // Clearing the view cancels any pending load and drops the image a recycled holder
            // showed for another album.
            Glide.with(context).clear(holder.coverView);
        }
        holder.nameView.setText(album.getTitle() + "");
        if (album.getDesc() != null) {
            holder.titleView.setText(album.getDesc());
        } else {
            holder.titleView.setText("");
        }
        // Refreshes the button from the album's current flag, so after the listener changes
        // isAttention, notifying this position updates the text.
        updateAttentionText(album.isAttention(), holder.attentionView);
    }

    /**
     * Sets the selected state along with the text so a state-based background can follow it; true
     * shows "已订阅" (subscribed), false shows "订阅" (subscribe).
     */
    private void updateAttentionText(boolean isAtention, TextView textView) {
        textView.setSelected(isAtention);
        if (isAtention) {
            textView.setText("已订阅");
        } else {
            textView.setText("订阅");
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * One card per album. Both click listeners resolve the album from getLayoutPosition() at tap
     * time rather than capturing it at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RoundRectImageView coverView;
        private android.widget.TextView nameView;
        private android.widget.TextView titleView;
        private TextView attentionView;
        private RelativeLayout itemLayout;

        public ViewHolder(View view) {
            super(view);

            itemLayout = (RelativeLayout) view.findViewById(R.id.item);
            coverView = (RoundRectImageView) view.findViewById(R.id.img_avatar);
            nameView = (android.widget.TextView) view.findViewById(R.id.tv_name);
            titleView = (android.widget.TextView) view.findViewById(R.id.tv_title);
            attentionView = (TextView) view.findViewById(R.id.tv_attention);

            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attentionClickListener != null) {
                        // Passes the current isAttention value so the listener can tell whether to
                        // subscribe or unsubscribe; the adapter leaves the text unchanged until
                        // rebound.
                        attentionClickListener.onAttentionClick(getLayoutPosition(), ((Album) albums.get(getLayoutPosition())).getId(), ((Album) albums.get(getLayoutPosition())).isAttention());
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no logged-in user the tap is ignored.
                    if (GoldenBallApplication.userInfo != null) {
                        // getUserId() is dereferenced, so it must be non-null; a matching id opens
                        // MyAlbumDetailActivity, otherwise ThematicDetailsActivity opens with the
                        // same "id" extra.
                        if (((Album) albums.get(getLayoutPosition())).getUserId().equals(GoldenBallApplication.userInfo.getId())) {
                            context.startActivity(new Intent(context, MyAlbumDetailActivity.class).putExtra("id", ((Album) albums.get(getLayoutPosition())).getId()));
                        } else {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((Album) albums.get(getLayoutPosition())).getId()));
                        }
                    }
                }
            });
        }
    }

    public void setOnAttentionClickListener(OnAttentionClickListener attentionClickListener) {
        this.attentionClickListener = attentionClickListener;
    }

    public interface OnAttentionClickListener {
        void onAttentionClick(int position, String id, boolean isAttention);
    }

}
