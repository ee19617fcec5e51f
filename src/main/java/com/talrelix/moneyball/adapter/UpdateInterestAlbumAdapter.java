/*
 * Lists albums with a checkbox each and reports the user's check changes through
 * OnItemCheckedListener. onBindViewHolder fills the image, title, description and check state of a
 * recycled row. The ViewHolder's binding flag stops that check from being reported as a user
 * change. The listener receives the row position, its Album and the new state, and the adapter
 * itself only reads the Album's attention flag.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.rey.material.widget.CheckBox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;

/**
 * 可选择的圈子列表的adapter
 */
public class UpdateInterestAlbumAdapter extends RecyclerView.Adapter<UpdateInterestAlbumAdapter.ViewHolder>{

    private LayoutInflater inflater;

    private List<Album> albums;

    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder{
        private RoundRectImageView avatarImage;
        private TextView nameText;
        private TextView titleText;
        private CheckBox checkBox;
        /**
         * True only while onBindViewHolder sets the checkbox; the change listener ignores events
         * raised in that window.
         */
        private boolean binding;

        public ViewHolder(View itemView) {
            super(itemView);
            this.avatarImage = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.check);

            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Events are dropped while no listener is set or while binding, and the album
                    // is looked up again at event time by getLayoutPosition().
                    if(listener!=null && !binding){
                        listener.onItemChecked(getLayoutPosition(), albums.get(getLayoutPosition()), isChecked);
                    }
                }
            });

        }

    }

    public UpdateInterestAlbumAdapter(List<Album> albums, Context context){
        // A null list becomes an empty list, so getItemCount returns 0.
        this.albums = albums==null?new CopyOnWriteArrayList<Album>():albums;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public UpdateInterestAlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.album_interest_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album album = albums.get(position);
        // A null or empty image source loads null, which clears an image left from a recycled row.
        // A source starting with "http" loads as given, and any other is prefixed with the media
        // server base.
        if (album.getImgSrc() != null && album.getImgSrc().length() != 0) {
            if (album.getImgSrc().startsWith("http")) {
                Glide.with(context).load(album.getImgSrc()).into(holder.avatarImage);
            } else {
                Glide.with(context).load("http://media.example/" + album.getImgSrc()).into(holder.avatarImage);
            }
        } else {
            Glide.with(context).load((String) null).into(holder.avatarImage);
        }
        holder.nameText.setText(album.getTitle());
        // A null description becomes empty text, so a recycled row never keeps the previous
        // album's description.
        if(album.getDesc()!=null){
            holder.titleText.setText(album.getDesc());
        } else {
            holder.titleText.setText("");
        }
        // Any change event the checkbox raises during this call is ignored. For example, rebinding
        // a checked holder to an album whose isAttention is false unchecks it without calling
        // onItemChecked.
        holder.binding = true;
        holder.checkBox.setCheckedImmediately(album.isAttention());
        holder.binding = false;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    private OnItemCheckedListener listener;

    public interface OnItemCheckedListener{
        public void onItemChecked(int position, Album album, boolean isChecked);
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener){
        this.listener = listener;
    }
}
