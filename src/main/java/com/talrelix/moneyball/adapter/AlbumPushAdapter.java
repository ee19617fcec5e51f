/*
 * Binds Album beans to album_recommend_item rows with a cover image, title, description and a push
 * button whose use depends on the type passed to the constructor. Type 0 shows the button labeled
 * from isPush, and any other type hides it for every row. The ViewHolder sets its click listeners
 * once and reads the album at getLayoutPosition on each click. Push clicks go to an optional
 * OnPushListener, and row clicks open MyAlbumDetailActivity for the signed-in user's own albums
 * and ThematicDetailsActivity for others. Unlike the sibling adapters, the image options carry no
 * placeholder.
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

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

public class AlbumPushAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * 页面全局的数据
     */
    private List<Album> albums;
    /**
     * 图片显示配置项
     */
    private  RequestOptions options;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setOnPushListener is called; push clicks are ignored while it is null.
     */
    private OnPushListener listener;
    /**
     * Set once in the constructor; bindItem shows the push button only when it is 0.
     */
    private int type;


    /**
     * A null list becomes an empty CopyOnWriteArrayList; a non-null list is used as is, so the
     * adapter reads whatever the caller later puts in it.
     */
    public AlbumPushAdapter(List<Album> list, Context context,int t) {
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
        }
        type = t;
        this.albums = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        //图片设置
        options = new RequestOptions();
        // Only disk caching is turned off; with no placeholder set, nothing is shown in the image
        // view while loading.
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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
        return new ViewHolder(inflater.inflate(R.layout.album_recommend_item, parent, false));
    }

    /**
     * Set properties for the View.
     */
    public void bindItem(@NonNull ViewHolder holder, int position) {
        final Album album = albums.get(position);
        if (album.getImgSrc() != null && album.getImgSrc().length() != 0){
            // Paths starting with "http" load unchanged; a relative path like "a.jpg" is loaded
            // from the fixed image host with "a.jpg" appended.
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

        }else {
            // Clearing stops a previous album's pending load; no placeholder image is set
            // afterwards.
            Glide.with(context).clear(holder.avatar);
        }
        // String concatenation turns a null title into the text "null".
        holder.nameView.setText(album.getTitle() + "");
        // A null description shows as empty text.
        if (album.getDesc()!=null){
            holder.titleView.setText(album.getDesc());
        }else {
            holder.titleView.setText("");
        }

        // When type is 0, the button's selected state and label come from isPush. For any
        // other type the button is removed from layout with GONE.
        if (type==0){
            setPushButton(album.isPush(), holder.attentionView);
        }else {
            // Because type is fixed per adapter, every row takes the same branch, so a recycled
            // view never needs GONE undone.
            holder.attentionView.setVisibility(View.GONE);
        }


    }
    /**
     * The label offers the opposite action: close_push when push is on, open_push when it is off;
     * the selected state mirrors pushOn.
     */
    private void setPushButton(boolean pushOn, TextView button) {
        button.setSelected(pushOn);
        if (pushOn) {
            button.setText(R.string.close_push);
        } else {
            button.setText(R.string.open_push);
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
                        // Reports the album's current isPush value, which the adapter itself never
                        // changes.
                        listener.onPushToggled(getLayoutPosition(), albums.get(getLayoutPosition()).getId(), albums.get(getLayoutPosition()).isPush());

                    }
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens on a row click when no user info is loaded.
                    if (GoldenBallApplication.userInfo!=null){

                        // The album's owner id is compared with the signed-in user's id: a match
                        // opens MyAlbumDetailActivity and anything else opens
                        // ThematicDetailsActivity, both with the album id under "id".
                        if( albums.get(getLayoutPosition()).getUserId().equals(GoldenBallApplication.userInfo.getId())){
                            context.startActivity(new Intent(context, MyAlbumDetailActivity.class).putExtra("id", albums.get(getLayoutPosition()).getId()));

                        }else{
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id",albums.get(getLayoutPosition()).getId() ));

                        }
                    }

                }
            });

        }
    }

    /**
     * item 推送按钮点击监听
     */
    public void setOnPushListener(OnPushListener listener){
        this.listener = listener;
    }
    public interface OnPushListener {
        void onPushToggled(int position, String albumId, boolean attention);
    }
}
