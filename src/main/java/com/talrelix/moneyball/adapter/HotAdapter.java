/*
 * Shows Album entries in the article_item layout. Binding fills the cover image, the title and the
 * description, and hides the text, photo, label, count and hot-comment views on every bind.
 * Tapping an album's name starts ThematicDetailsActivity with that album's id as the "id" extra.
 * The list is used as given, so it must be non-null and hold only Album objects.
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
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class HotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One placeholder option is shared by every row and shows while a cover is loading.
     */
    private final RequestOptions options = new RequestOptions().placeholder(R.mipmap.background_temp);

    public HotAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.article_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder cast holds because onCreateViewHolder always creates this adapter's
        // ViewHolder.
        Album album = (Album) items.get(position);
        ViewHolder h = (ViewHolder) holder;
        // Relative cover paths get the image host, as in the other album lists.
        String cover = album.getImgSrc();
        // A null or empty cover goes through clear() first. This cancels any load still pending
        // for the recycled view, so an earlier row's cover cannot arrive late. The placeholder is
        // then set directly.
        if (cover != null && cover.length() != 0) {
            // A cover starting with "http" is loaded as is. Any other value, for example "a.jpg",
            // is loaded as the image host followed by "a.jpg".
            Glide.with(context).applyDefaultRequestOptions(options)
                    .load(cover.startsWith("http") ? cover : "http://image.example/" + cover).into(h.avatar);
        } else {
            Glide.with(context).clear(h.avatar);
            h.avatar.setImageResource(R.mipmap.background_temp);
        }
        // Appending "" shows a null title as the text "null" instead of passing null to setText.
        h.nameText.setText(album.getTitle() + "");
        h.titleText.setText(album.getDesc());
        // An album has no text, photo, labels, counts or hot comment.
        for (int id : new int[]{R.id.tv_text, R.id.img_photo, R.id.ll_label, R.id.ll_comments_count1, R.id.ll_favorite_count1, R.id.rl_hot_comment}) {
            // These views are looked up by id on each bind and hidden on every bind, instead of
            // being reached through the holder's fields.
            holder.itemView.findViewById(id).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the article_item views once per holder. Binding uses only avatar, nameText and
     * titleText.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private ImageView pictureIcon;
        private TextView nameText;
        private android.widget.TextView titleText;
        private android.widget.TextView timeText;
        private android.widget.TextView contentText;
        private RoundRectImageView photo;
        private TextView label0;
        private TextView label1;
        private TextView label2;
        private TextView labelMore;
        /**
         * Holds the label views in display order: the three labels, then the "more" label.
         */
        private TextView[] labels;
        private ImageView moneyIcon;
        private ImageView videoIcon;
        private TextView commentsCountText;
        private TextView favoriteCountText;
        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            avatar = itemView.findViewById(R.id.img_avatar);
            timeText = itemView.findViewById(R.id.tv_time);
            moneyIcon = itemView.findViewById(R.id.img_money);
            videoIcon = itemView.findViewById(R.id.img_video);
            pictureIcon = itemView.findViewById(R.id.img_picture);
            titleText = itemView.findViewById(R.id.tv_title);
            contentText = itemView.findViewById(R.id.tv_text);
            photo = itemView.findViewById(R.id.img_photo);
            label0 = itemView.findViewById(R.id.tv_label0);
            label1 = itemView.findViewById(R.id.tv_label1);
            label2 = itemView.findViewById(R.id.tv_label2);
            labelMore = itemView.findViewById(R.id.tv_label_more);
            labels = new TextView[]{label0,label1,label2,labelMore};
            commentsCountText = itemView.findViewById(R.id.tv_comments_count);
            favoriteCountText = itemView.findViewById(R.id.tv_favorite_count);

            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the album at the holder's current layout position when tapped, so the
                    // id sent matches the row on screen, not the row first bound.
                    context.startActivity(new Intent(context,ThematicDetailsActivity.class).putExtra("id", ((Album) items.get(getLayoutPosition())).getId()));
                }
            });
        }

    }


}
