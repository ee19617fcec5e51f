/*
 * Shows albums grouped under section titles in one RecyclerView. String entries render as title
 * rows, and Album entries render as rows with a cover, title, description and subscribe button.
 * Pressing the subscribe button reports the row's position, album id and current subscribe state
 * to AttentionClickListener. The adapter does not flip the state itself. Tapping the row opens
 * MyAlbumDetailActivity when the album belongs to the current user, or ThematicDetailsActivity
 * otherwise. Both this ownership check and the one in onBindViewHolder read
 * GoldenBallApplication.userInfo, so it must be set before the list binds.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class SpecialGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Raw list of String and Album entries. Null becomes an empty CopyOnWriteArrayList.
     */
    private List items;
    private LayoutInflater inflater;
    private AttentionClickListener listener;
    /**
     * Default Glide options for every cover: memory caching stays on, and a placeholder image
     * shows while loading.
     */
    private final RequestOptions displayOptions;

    public SpecialGroupAdapter(List items, Context context){
        this.items = items == null ? new CopyOnWriteArrayList<>() : items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        displayOptions = new RequestOptions();
        displayOptions.skipMemoryCache(false);
        displayOptions.placeholder(R.mipmap.background_temp);
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder{

        private android.widget.TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private RoundRectImageView imageView;
        private android.widget.TextView nameView,titleView;
        private TextView attentionView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
            imageView = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.tv_name);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            attentionView = (com.rey.material.widget.TextView) itemView.findViewById(R.id.tv_attention);
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the state as it was before the tap. The button only changes look
                        // after the item is updated and rebound, because showAttentionState runs
                        // only from onBindViewHolder.
                        listener.onAttentionClick(getLayoutPosition(),((Album)items.get(getLayoutPosition())).getId(),((Album)items.get(getLayoutPosition())).isAttention());
                    }
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Albums owned by the current user open MyAlbumDetailActivity, and all others
                    // open ThematicDetailsActivity. userInfo must be set.
                    if (((Album)items.get(getLayoutPosition())).getUserId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context, MyAlbumDetailActivity.class).putExtra("id",((Album)items.get(getLayoutPosition())).getId()));
                    }else {
                        context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id",((Album)items.get(getLayoutPosition())).getId()));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 gets the album row. Type 0 and any unexpected type both fall back to a title row.
        switch (viewType){
            case 0:
                holder = new TitleViewHolder(inflater.inflate(R.layout.special_group_title_item,parent,false));
                break;
            case 1:
                holder = new ViewHolder(inflater.inflate(R.layout.album_recommend_item,parent,false));
                break;
            default:
                holder = new TitleViewHolder(inflater.inflate(R.layout.special_group_title_item,parent,false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder){
            Album album = (Album) items.get(position);
            // A null or empty source clears the ImageView through Glide, which cancels any pending
            // load so a recycled row does not keep an earlier cover.
            if (album.getImgSrc() != null && album.getImgSrc().length() != 0) {
                // Full URLs load as they are, and other values are treated as paths under the
                // fixed image host.
                if (album.getImgSrc().startsWith("http")){
                    Glide.with(context).applyDefaultRequestOptions(displayOptions).load(album.getImgSrc()).into(((ViewHolder) holder).imageView);
                }else {
                    Glide.with(context).applyDefaultRequestOptions(displayOptions).load("http://images.app.example/" + album.getImgSrc()).into(((ViewHolder) holder).imageView);
                }
            } else {
                Glide.with(context).clear(((ViewHolder) holder).imageView);
            }
            ((ViewHolder) holder).nameView.setText(album.getTitle()+"");
            // A null description is set to "" so recycled rows lose their old text.
            if (album.getDesc() != null) {
                ((ViewHolder) holder).titleView.setText(album.getDesc());
            } else {
                ((ViewHolder) holder).titleView.setText("");
            }
            // The user's own albums hide the button with INVISIBLE, which keeps its space so rows
            // stay aligned. Other albums show it in their current state.
            if (album.getUserId().equals(GoldenBallApplication.userInfo.getId())){
                ((ViewHolder) holder).attentionView.setVisibility(View.INVISIBLE);
            }else {
                ((ViewHolder) holder).attentionView.setVisibility(View.VISIBLE);
                showAttentionState(album.isAttention(),((ViewHolder) holder).attentionView);
            }
        }else if (holder instanceof TitleViewHolder){
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // Uses the entry's toString, so a title row can come from any object, not only a
            // String.
            titleViewHolder.titleView.setText(items.get(position)+"");
        }
    }

    /**
     * Sets the selected state and the label from the same flag, so the button's look and text
     * always agree.
     */
    private void showAttentionState(boolean isAttention, com.rey.material.widget.TextView attentionView){
        attentionView.setSelected(isAttention);
        if (isAttention)
            attentionView.setText("已订阅");
        else
            attentionView.setText("订阅");
    }

    @Override
    public int getItemViewType(int position) {
        // String entries become title rows (type 0) and everything else becomes an album row (type
        // 1).
        if (items.get(position) instanceof String)
            return 0;
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the row position, album id and the subscribe state before the tap.
     */
    public interface AttentionClickListener{
        public void onAttentionClick(int position,String albumId,boolean attention);
    }

    /**
     * Until this is set, presses on the subscribe button do nothing.
     */
    public void setOnAttentionClickListener(AttentionClickListener listener){
        this.listener = listener;
    }
}
