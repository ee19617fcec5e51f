/*
 * Shows a mixed list. String items become a create-album row and Album items become album rows
 * with a cover, a title and a check icon shown when isChoose() is true. Tapping the create row
 * starts CreateAlbumActivity directly. Tapping an album row only reports its position and current
 * choose flag to the AlbumChooseListener. The icon changes only after the Album's flag is changed
 * and the row is bound again.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.my.CreateAlbumActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.rey.material.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class IncludeMyAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List items;
    private Context context;
    private LayoutInflater inflater;
    private AlbumChooseListener listener;

    /**
     * View type values: String items get createViewType, and every other item gets albumViewType.
     */
    private int createViewType = 0;
    private int albumViewType = 1;
    RequestOptions requestOptions;

    public IncludeMyAlbumAdapter(List items, Context context) {
        // A null list becomes an empty CopyOnWriteArrayList, so counts and lookups work on zero
        // items.
        this.items = items == null ? new CopyOnWriteArrayList() : items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The placeholder shows while a remote cover loads. Missing covers load the placeholder
        // resource itself.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.background_temp);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == albumViewType) {
            return new ViewHolder(inflater.inflate(R.layout.include_my_album__item, parent, false));
        } else {
            return new CreateViewHolder(inflater.inflate(R.layout.create_album_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Items that are not Strings are treated as Albums. Any other type throws
            // ClassCastException here.
            Album album = (Album) items.get(position);
            //判空处理
            if (album.getImgSrc() == null || album.getImgSrc().length() == 0) {
                Glide.with(context).load(R.mipmap.background_temp).into(((ViewHolder) holder).avatar);
            } else {
                // A cover starting with "http" is loaded unchanged. A relative value such as
                // "c.png" is loaded as the media host followed by "c.png".
                if (album.getImgSrc().startsWith("http")) {
                    Glide.with(context).applyDefaultRequestOptions(requestOptions).load(album.getImgSrc()).into(((ViewHolder) holder).avatar);
                } else {
                    Glide.with(context).applyDefaultRequestOptions(requestOptions).load("http://media.example/"+album.getImgSrc()).into(((ViewHolder) holder).avatar);
                }
            }
            ((ViewHolder) holder).nameText.setText("" + album.getTitle());
            // A chosen album shows the icon and an unchosen one hides it. Both cases are set on
            // every bind, so a recycled holder never keeps the previous row's state.
            updateChooseIcon(album.isChoose(), ((ViewHolder) holder).chooseIcon);
        } else if (holder instanceof CreateViewHolder) {
            // The String item itself is the text shown on the create row.
            String text = (String) items.get(position);
            ((CreateViewHolder) holder).titleText.setText(text);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not shift when
     * the choice changes.
     */
    private void updateChooseIcon(boolean choose, ImageView chooseIcon) {
        if (!choose) {
            chooseIcon.setVisibility(View.INVISIBLE);
        } else {
            chooseIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(AlbumChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided by the item's runtime class, so the create row can sit at any index,
        // wherever the list holds a String.
        if (items.get(position) instanceof String) {
            return createViewType;
        } else {
            return albumViewType;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView avatar;
        private TextView nameText;
        private ImageView chooseIcon;
        public ViewHolder(View itemView) {
            super(itemView);
            chooseIcon = itemView.findViewById(R.id.img_choose);
            avatar = itemView.findViewById(R.id.img_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends the flag as it is before any change. For example, tapping an
                        // unchosen album at position 2 gives (2, false).
                        listener.onItemChoose(getLayoutPosition(), ((Album) items.get(getLayoutPosition())).isChoose());
                    }
                }
            });
        }

    }

    public class CreateViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private RelativeLayout createLayout;
        public CreateViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_text);
            createLayout = itemView.findViewById(R.id.ll_creat_new_album);
            createLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The create row bypasses the listener and opens the activity on the adapter's
                    // Context.
                    context.startActivity(new Intent(context,CreateAlbumActivity.class));
                }
            });
        }
    }

    public interface AlbumChooseListener {
        /**
         * choose is the Album's flag at tap time, not a new value.
         */
        void onItemChoose(int position, boolean choose);
    }
}
