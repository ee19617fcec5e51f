/*
 * Binds recommended Album beans to album_recommend_item rows with a cover image, title,
 * description and a subscribe button. The list is held by reference, and one RequestOptions with
 * the background_temp placeholder and no disk caching serves every image load. Click listeners are
 * attached once per ViewHolder and look up the album by getLayoutPosition at click time. Subscribe
 * clicks go to an optional OnAttentionListener with the album's current subscription flag. Row
 * clicks, only when user info is loaded, open MyAlbumDetailActivity for the user's own album or
 * ThematicDetailsActivity otherwise.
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

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

public class AlbumRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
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
     * Stays null until setOnAttentionListener is called; subscribe clicks do nothing while it is
     * null.
     */
    private OnAttentionListener listener;

    /**
     * A null list is swapped for an empty CopyOnWriteArrayList so getItemCount returns 0; a given
     * list is shared rather than copied.
     */
    public AlbumRecommendAdapter(List<Album> list, Context context) {
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
        }
        this.albums = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        //图片设置
        options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        options.placeholder(R.mipmap.background_temp);

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; all rows share one layout.
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * create View.
     */
    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the inflated row itself, while parent
        // supplies its layout params.
        return new ViewHolder(inflater.inflate(R.layout.album_recommend_item, parent, false));
    }

    /**
     * Set properties for the View.
     */
    public void bindItem(@NonNull ViewHolder holder, int position) {
        final Album album = albums.get(position);
        // A null or empty path clears the image. "http" and "https" paths load directly, and other
        // paths are appended to the image host.
        if (album.getImgSrc() != null && album.getImgSrc().length() != 0){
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
            // Clearing cancels any load left from a recycled view's previous album, so that image
            // cannot arrive here later.
            Glide.with(context).clear(holder.avatar);
        }

        // A null title becomes the text "null" through the concatenation.
        holder.nameView.setText(album.getTitle() + "");
        if (album.getDesc()!=null){
            holder.titleView.setText(album.getDesc());
        } else {
            holder.titleView.setText("");
        }

        // Set on every bind so a recycled view drops the subscription state of its previous album.
        setAttentionButton(album.isAttention(), holder.attentionView);



    }
    /**
     * The selected state mirrors the subscription flag, and the label switches between the
     * subscribed and subscribe texts.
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
                        Log.i("TAG", "onClick: ");
                        // The current isAttention value is passed unchanged; the adapter never
                        // flips it, so any change shows only after the list is updated and the row
                        // rebound.
                        listener.onAttentionToggled(getLayoutPosition(), albums.get(getLayoutPosition()).getId(), albums.get(getLayoutPosition()).isAttention());

                    }
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no user info loaded, row clicks are ignored.
                    if (GoldenBallApplication.userInfo!=null){

                        // Own albums, where the owner id equals the signed-in user's id, open
                        // MyAlbumDetailActivity; all others open ThematicDetailsActivity, each
                        // with the album id as the "id" extra.
                        if( albums.get(getLayoutPosition()).getUserId().equals(GoldenBallApplication.userInfo.getId())){
                            context.startActivity(new Intent(context ,MyAlbumDetailActivity.class).putExtra("id",albums.get(getLayoutPosition()).getId() ));

                        }else{
                            context.startActivity(new Intent(context ,ThematicDetailsActivity.class).putExtra("id",albums.get(getLayoutPosition()).getId() ));

                        }
                    }
                }
            });

        }
    }

    /**
     * item 订阅按钮点击监听
     */
    public void setOnAttentionListener(OnAttentionListener listener){
        // Replaces any earlier listener; null turns subscribe clicks off.
        this.listener = listener;
    }
    public interface OnAttentionListener{
        void onAttentionToggled(int position, String albumId, boolean attention);
    }

}
