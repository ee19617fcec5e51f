/*
 * Binds a list of Album beans to swipeable RecyclerView rows, each showing a cover image, title,
 * description, short creation time and a swipe menu with push and cancel buttons. The constructor
 * keeps the caller's list by reference and builds one RequestOptions that every image load reuses.
 * onCreateViewHolder and onBindViewHolder hand off to createItemViewHolder and bindItem. The
 * ViewHolder wires its click listeners once and looks up the album by getLayoutPosition at click
 * time, so clicks follow the list's current order. Button clicks go to an optional
 * OnAlbumActionListener, and a row click opens ThematicDetailsActivity with the album id.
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

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import unnamed.SessionPrefs;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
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
     * Receives push and cancel clicks; it stays null until setOnAlbumActionListener is called, and
     * clicks are ignored while it is null.
     */
    private OnAlbumActionListener listener;
    private int type;

    /**
     * A null list becomes an empty CopyOnWriteArrayList, so getItemCount returns 0 instead of
     * throwing; a non-null list is shared, not copied.
     */
    public AlbumAdapter(List<Album> list, Context context,int t) {
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
        }
        type = t;
        this.albums = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        //图片设置
        options = new RequestOptions();
        // Loaded images are not written to Glide's disk cache, and the avatar placeholder shows
        // while a load is pending.
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        options.placeholder(R.mipmap.avatar_place_holder);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is passed along but not used: every row uses the same album_item layout.
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    /**
     * create View.
     */
    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        return new ViewHolder(inflater.inflate(R.layout.album_item, parent, false));
    }

    /**
     * Set properties for the View.
     */
    public void bindItem(@NonNull ViewHolder holder, int position) {
        final Album album = albums.get(position);
        // A null or empty image path loads nothing and resets the avatar view to the
        // placeholder.
        if (album.getImgSrc() != null && album.getImgSrc().length() != 0){
            // A path starting with "http" also covers "https" and loads as is; any other path,
            // such as "covers/a.jpg", is appended to the fixed image host prefix.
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
            // Clearing cancels a load still pending from this recycled view's previous album, so
            // that image cannot land on this row later.
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.mipmap.avatar_place_holder);
        }

        // Concatenating with "" makes a null title show as the text "null" rather than throwing.
        holder.nameView.setText(album.getTitle() + "");
        // A null description clears the text view.
        if (album.getDesc()!=null){
            holder.contentView.setText(album.getDesc());
        } else {
            holder.contentView.setText("");
        }

        holder.timeView.setText(DateUtil.formatShortTime(album.getCreateTime()));

        setPushButton(album.isPush(), holder.pushButton);

        // The cancel button is hidden only when the album's owner id equals the signed-in session
        // user id; when either id is null it is shown. Both branches set visibility because a
        // recycled view keeps the state of its last album.
        if (album != null && album.getUserId()!=null && SessionPrefs.getUserId()!= null &&album.getUserId().equals(SessionPrefs.getUserId())){
            holder.cancelButton.setVisibility(View.GONE);
        }else {
            holder.cancelButton.setVisibility(View.VISIBLE);
        }




    }
    /**
     * The selected state lets the button's styling reflect push being on, and the label offers the
     * opposite action: close_push when push is on, open_push when it is off.
     */
    private void setPushButton(boolean isH, TextView pushButton) {
        pushButton.setSelected(isH);
        if (isH) {
            pushButton.setText(R.string.close_push);
        } else {
            pushButton.setText(R.string.open_push);
        }
    }


    @Override
    public int getItemCount() {
        return albums.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout parentLayout;
        private com.rey.material.widget.RelativeLayout rootLayout;
        private SwipeMenuLayout swipeLayout;
        private RoundRectImageView avatar;
        private android.widget.TextView nameView;
        private android.widget.TextView contentView;
        private android.widget.TextView timeView;
        private TextView pushButton;
        private TextView cancelButton;

        public ViewHolder(View itemView) {
            super(itemView);
            parentLayout = (RelativeLayout)itemView.findViewById(R.id.rl_parent);
            rootLayout = (com.rey.material.widget.RelativeLayout)itemView.findViewById(R.id.rl);
            swipeLayout = (SwipeMenuLayout)itemView.findViewById(R.id.swipe);
            avatar = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.tv_name);
            contentView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            timeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            pushButton= (TextView) itemView.findViewById(R.id.tv_open_special_push);
            cancelButton = (TextView) itemView.findViewById(R.id.tv_cancel_attention);

            pushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // The album's current isPush value is passed, not the toggled one; the
                        // adapter does not change the flag itself, and it closes the swipe menu
                        // after notifying the listener.
                        listener.onPushToggled(getLayoutPosition(), albums.get(getLayoutPosition()).getId(), albums.get(getLayoutPosition()).isPush());
                        swipeLayout.quickClose();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // Unlike the push button, this click leaves the swipe menu open and does
                        // not touch the list.
                        listener.onCancelAttention(getLayoutPosition(), albums.get(getLayoutPosition()).getId());
                    }
                }
            });

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row clicks open the details screen with the album id under the "id" extra,
                    // whether or not a listener is set.
                    context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id",albums.get(getLayoutPosition()).getId() ));
                }
            });

        }
    }

    /**
     * item 动作监听事件
     * 专辑取消订阅、设置特别推荐等
     */
    public void setOnAlbumActionListener(OnAlbumActionListener listener){
        this.listener = listener;
    }
    public interface OnAlbumActionListener{
        void onCancelAttention(int position, String albumId);
        void onPushToggled(int position, String albumId, boolean push);
    }
}
