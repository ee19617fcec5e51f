/*
 * Shows albums in a RecyclerView using a single row layout, loads each cover image with Glide, and
 * forwards taps on the two row buttons to an optional AlbumActionListener. The album list is
 * untyped, and its items are cast to Album both during binding and when a button is clicked. The
 * listener can be set at any time, because it is read again on each click.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.view.RoundRectImageView;

import java.util.List;

import unnamed.DateUtil;
import com.bumptech.glide.Glide;

public class MyAlbumAdapter extends RecyclerView.Adapter<MyAlbumAdapter.ViewHolder> {
    /**
     * Every item must be an Album, since binding and both click handlers cast to that type.
     */
    private List albums;
    private Context context;
    private LayoutInflater inflater;
    /**
     * May stay null, in which case button clicks do nothing.
     */
    private AlbumActionListener listener;

    public MyAlbumAdapter(Context context, List albums) {
        this.context = context;
        this.albums = albums;
        this.inflater = LayoutInflater.from(context);
    }

    public void setAlbumActionListener(AlbumActionListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Album album = (Album) albums.get(position);

        // A load is started only when the image source is non-null and non-empty; otherwise Glide
        // is not called for this row.
        if (album.getImgSrc() != null && album.getImgSrc().length() != 0) {
            Glide.with(context).load(album.getImgSrc()).into(holder.avatar);
        }
        // Concatenating with "" makes the title a String before it is shown.
        holder.nameView.setText("" + album.getTitle());
        // The description is set only when present; a null description leaves the view's existing
        // text as it is.
        if (album.getDesc() != null) {
            holder.textView.setText(album.getDesc());
        }
        // The creation time is shown in DateUtil's short format.
        String time = DateUtil.formatShortTime(album.getCreateTime());
        holder.timeView.setText(time);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView avatar;
        private TextView nameView;
        private TextView textView;
        private TextView timeView;
        private com.rey.material.widget.TextView openSpecialPushButton;
        private com.rey.material.widget.TextView cancelAttentionButton;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            openSpecialPushButton = (com.rey.material.widget.TextView) itemView.findViewById(R.id.tv_open_special_push);
            cancelAttentionButton = (com.rey.material.widget.TextView) itemView.findViewById(R.id.tv_cancel_attention);
            openSpecialPushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's current layout position along with the id of the album at
                    // that position, both read when the button is tapped.
                    if (listener != null)
                        listener.onOpenSpecialPush(getLayoutPosition(), ((Album) albums.get(getLayoutPosition())).getId());
                }
            });
            cancelAttentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onCancelAttention(getLayoutPosition(), ((Album) albums.get(getLayoutPosition())).getId());
                }
            });
        }
    }

    /**
     * Callbacks for the two row buttons, each given the row position at click time and the album
     * id.
     */
    public interface AlbumActionListener {
        void onOpenSpecialPush(int position, String id);

        void onCancelAttention(int position, String id);
    }
}
