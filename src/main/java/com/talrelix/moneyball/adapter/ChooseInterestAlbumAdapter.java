/*
 * Lists albums as checkbox rows for choosing interest albums. Binding loads the cover, adding the
 * image host prefix to relative paths or using the placeholder when there is none, and sets the
 * checkbox from Album.isCheck(). Taps on the row and taps on the checkbox both report the position
 * and the Album to the OnInterestAlbumSelectListener. A row tap also flips the checkbox. Neither
 * path changes the Album, so its check flag is left to the listener.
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
import com.rey.material.widget.CheckBox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;

/**
 * 选择兴趣专辑界面adapter
 */

public class ChooseInterestAlbumAdapter extends RecyclerView.Adapter<ChooseInterestAlbumAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Album> albums;
    private OnInterestAlbumSelectListener listener;

    public ChooseInterestAlbumAdapter(List<Album> albums, Context context) {
        // A null list becomes an empty CopyOnWriteArrayList; a non-null list is kept by reference.
        this.albums = albums == null ? new CopyOnWriteArrayList<Album>() : albums;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.album_interest_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Album album = albums.get(position);
        if (album.getImgSrc() != null && album.getImgSrc().length() != 0) {
            if (album.getImgSrc().startsWith("http")) {
                Glide.with(context).load(album.getImgSrc()).into(holder.avatar);
            } else {
                Glide.with(context).load("http://image.example/" + album.getImgSrc()).into(holder.avatar);
            }
        } else {
            // A null or empty cover shows the avatar placeholder, so a recycled row does not keep
            // the previous cover.
            Glide.with(context).load(R.mipmap.avatar_place_holder).into(holder.avatar);
        }
        holder.name.setText(album.getTitle());
        if (album.getDesc() != null) {
            holder.title.setText(album.getDesc());
        } else {
            holder.title.setText("");
        }
        // The checkbox is reset from isCheck on every bind, so a recycled row shows its own
        // album's state.
        holder.check.setCheckedImmediately(album.isCheck());
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void setListener(OnInterestAlbumSelectListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView avatar;
        private TextView name;
        private TextView title;
        private CheckBox check;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_avatar);
            name = itemView.findViewById(R.id.tv_name);
            title = itemView.findViewById(R.id.tv_title);
            check = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener runs before the visual toggle. With no listener set, a row
                        // tap does nothing at all, not even to the checkbox.
                        listener.onItemSelected(getLayoutPosition(), albums.get(getLayoutPosition()));
                        // The row tap flips the box itself; the Album's check flag is not touched
                        // here.
                        check.setChecked(!check.isChecked());
                    }
                }
            });
            // The checkbox has its own listener because, being clickable, it takes its own taps,
            // and those taps never reach the row's listener.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(getLayoutPosition(), albums.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * adapter的回调操作
     */
    public interface OnInterestAlbumSelectListener {
        void onItemSelected(int position, Album album);
    }
}
