/*
 * Binds Album beans to RecyclerView rows showing a cover image, title, description and a subscribe
 * button, using the album_article_detail_item layout. The list is held by reference, and one
 * RequestOptions with the background_temp placeholder is shared by all image loads. The ViewHolder
 * registers its click listeners once and resolves the album through getLayoutPosition when
 * clicked. Subscribe clicks go to an optional OnAttentionListener, while a row click always opens
 * ThematicDetailsActivity with the album id.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

public class AlbumArticleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 页面全局的数据
     */
    private List<Album> albums;
    /**
     * 图片显示配置项
     */
    private final RequestOptions options;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setOnAttentionListener is called; subscribe clicks do nothing while it is null.
     */
    private OnAttentionListener listener;

    /**
     * A null list is replaced with an empty CopyOnWriteArrayList so the adapter shows zero rows;
     * otherwise the caller's list object itself is used.
     */
    public AlbumArticleDetailAdapter(List<Album> list, Context context) {
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
        }
        this.albums = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        //图片设置
        options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        // Loaded images skip the disk cache, and background_temp fills the view while a load is
        // pending.
        options.placeholder(R.mipmap.background_temp);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only returns this class's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }
    /**
     * create View.
     */
    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.album_article_detail_item, parent, false));
    }

    /**
     * Set properties for the View.
     */
    public void bindItem(@NonNull ViewHolder holder, int position) {
        final Album album = albums.get(position);
        if (album.getImgSrc() != null && album.getImgSrc().length() != 0){
            // Paths starting with "http" or "https" load directly; any other non-empty path gets
            // the fixed image host prepended, so "x.png" becomes that host followed by "x.png".
            if (album.getImgSrc().startsWith("http")){
                Glide.with(context)
                        .applyDefaultRequestOptions(options)
                        .load(album.getImgSrc())
                        .into(holder.avatar);
            }else {
                Glide.with(context)
                        .applyDefaultRequestOptions(options)
                        .load("http://images.example/"+album.getImgSrc())
                        .into(holder.avatar);
            }

        } else {
            // Cancelling the earlier request first keeps a late image from a recycled row's
            // previous album off this row; the placeholder is then set by hand.
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.mipmap.background_temp);
        }
        // A null title shows as "null" because of the string concatenation.
        holder.nameView.setText(album.getTitle() + "");
        // The description goes into titleView; a null description clears it.
        if (album.getDesc()!=null){
            holder.titleView.setText(album.getDesc());
        } else {
            holder.titleView.setText("");
        }

        // Label and selected state come from isAttention on every bind, resetting whatever a
        // recycled view showed before.
        setAttentionButton(album.isAttention(), holder.attentionView);

    }
    /**
     * Selected is true for a subscribed album, which shows the subscribed label; otherwise the
     * subscribe label is shown.
     */
    private void setAttentionButton(boolean subscribed, TextView button) {
        button.setSelected(subscribed);
        if (subscribed) {
            button.setText("已订阅");
        } else {
            button.setText("订阅");
        }
    }


    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private RoundRectImageView avatar;
        private android.widget.TextView nameView;
        private android.widget.TextView titleView;
        private TextView attentionView;


        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.item);
            avatar = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.tv_name);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            attentionView = (TextView) itemView.findViewById(R.id.tv_attention);
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // Passes the current isAttention value; the adapter does not flip it, so
                        // the row only changes after the list is updated and rebound.
                        listener.onAttentionToggled(getLayoutPosition(), albums.get(getLayoutPosition()).getId(), albums.get(getLayoutPosition()).isAttention());

                    }
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no listener or login check here: every row click starts
                    // ThematicDetailsActivity with the "id" extra.
                    context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id",albums.get(getLayoutPosition()).getId() ));

                }
            });

        }
    }

    /**
     * item 订阅按钮点击监听
     */
    public void setOnAttentionListener(OnAttentionListener listener){
        // Replaces any earlier listener; passing null turns subscribe clicks off.
        this.listener = listener;
    }
    public interface OnAttentionListener {
        void onAttentionToggled(int position, String albumId, boolean attention);
    }
}
