/*
 * Lists albums to choose from, each cell showing a cover, a title, a description and a check icon.
 * onBindViewHolder copies each Album's fields into the holder's views and shows the check icon
 * only when album.isChoose() is true. A tap changes nothing here. It reports the position and the
 * album's current choose flag to the OnAlbumSelectListener given through setListener. The icon
 * changes only after the caller updates the Album and the row is bound again.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.view.RoundRectImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;

/**
 * 选择专辑页面的adapter
 */

public class ChooseAlbumAdapter extends RecyclerView.Adapter<ChooseAlbumAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Album> albums;
    private OnAlbumSelectListener listener;

    public ChooseAlbumAdapter(List<Album> albums, Context context) {
        // A null list becomes an empty CopyOnWriteArrayList; a non-null list is kept by reference,
        // so the caller's later changes show after a notify call.
        this.albums = albums == null ? new CopyOnWriteArrayList<Album>() : albums;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.choose_album__item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Album album = albums.get(position);
        // A null or empty cover clears the image. Full "http" URLs are used directly, and other
        // values are prefixed with the image host.
        if (album.getImgSrc() != null && album.getImgSrc().length() != 0) {
            if (album.getImgSrc().startsWith("http")) {
                Glide.with(context).load(album.getImgSrc()).into(holder.avatar);
            } else {
                Glide.with(context).load("http://image.example/" + album.getImgSrc()).into(holder.avatar);
            }
        } else {
            Glide.with(context).clear(holder.avatar);
        }
        // Concatenating "" turns a null title into the text "null" rather than passing null to
        // setText.
        holder.name.setText(album.getTitle() + "");
        // A null description clears the text.
        if (album.getDesc() != null) {
            holder.title.setText(album.getDesc());
        } else {
            holder.title.setText("");
        }
        // Visibility is set on every bind, so a recycled row never keeps the previous album's
        // check state.
        updateCheckVisibility(album.isChoose(), holder.chooseImage);
    }

    /**
     * 修改选择框图标
     *
     * @param isChoose 是否选择
     * @param view     图标view
     */
    private void updateCheckVisibility(boolean isChoose, ImageView view) {
        // INVISIBLE keeps the icon's space in the layout, so the row does not shift when the
        // selection changes.
        if (!isChoose) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * The listener may be set at any time after construction; until then taps are ignored.
     */
    public void setListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView avatar;
        private TextView name;
        private TextView title;
        private com.rey.material.widget.TextView attentionView;
        private ImageView chooseImage;

        public ViewHolder(View itemView) {
            super(itemView);
            chooseImage = itemView.findViewById(R.id.img_choose);
            avatar = itemView.findViewById(R.id.img_avatar);
            name = itemView.findViewById(R.id.tv_name);
            title = itemView.findViewById(R.id.tv_title);
            attentionView = itemView.findViewById(R.id.tv_attention);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag sent is the state before the tap. The listener has to flip isChoose
                    // itself and notify the adapter for the icon to update.
                    if (listener != null) {
                        listener.onItemSelected(getLayoutPosition(), albums.get(getLayoutPosition()).isChoose());
                    }
                }
            });
        }
    }

    /**
     * adapter操作回调
     */
    public interface OnAlbumSelectListener {
        /**
         * position is the layout position at the time of the tap, and isChoose is the album's flag
         * as it stood before the tap.
         */
        void onItemSelected(int position, boolean isChoose);
    }
}
