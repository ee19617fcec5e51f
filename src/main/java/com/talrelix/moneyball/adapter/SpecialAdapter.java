/*
 * Lists album entries (Special) together with "create album" rows in one RecyclerView. String
 * entries become create rows labelled with that string, and Special entries become rows showing a
 * cover, title, description and one of three state labels. A tap on a create row calls
 * SpecialClickListener.onCreateAlbumClick. A tap on an album row depends on its state: state 1
 * calls onSpecialClick with the album id, state 2 opens CreateAlbumActivity with the album's
 * fields, and other states do nothing. A listener must be registered through
 * setOnSpecialClickListener before any row tap has an effect, including the state 2 case.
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

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.my.CreateAlbumActivity;
import com.talrelix.moneyball.bean.Special;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class SpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Raw list of String and Special entries. Null becomes an empty CopyOnWriteArrayList.
     */
    private List items;
    private LayoutInflater inflater;
    private SpecialClickListener listener;
    /**
     * Default Glide options for every cover load. Images stay in the memory cache, and a gray
     * color shows while loading.
     */
    private final RequestOptions displayOptions;
    /**
     * Returned for String entries, which map to the create row.
     */
    private int viewTypeTitle = 0;
    /**
     * Returned for Special entries, which map to the album row.
     */
    private int viewTypeItem = 1;

    public SpecialAdapter(List items, Context context){
        this.items = items == null ? new CopyOnWriteArrayList<>() : items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        displayOptions = new RequestOptions();
        displayOptions.skipMemoryCache(false);
        displayOptions.placeholder(R.color.bg_gray);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RoundRectImageView imageView;
        private android.widget.TextView nameView,titleView;
        private com.rey.material.widget.TextView state0View,state1View,state2View;
        /**
         * Indexed by state value: state 0 shows tv0, state 1 shows tv1 and state 2 shows tv2.
         */
        private com.rey.material.widget.TextView[] stateViews;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.tv_name);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            state0View = (com.rey.material.widget.TextView) itemView.findViewById(R.id.tv0);
            state1View = (com.rey.material.widget.TextView) itemView.findViewById(R.id.tv1);
            state2View = (com.rey.material.widget.TextView) itemView.findViewById(R.id.tv2);
            stateViews = new com.rey.material.widget.TextView[]{state0View,state1View,state2View};
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches sit inside this check, so with no listener even a state 2 row,
                    // which does not use the listener, ignores taps.
                    if (listener != null) {
                        // The item is read again at tap time through getLayoutPosition rather than
                        // captured at bind, so the tap follows the row's current data.
                        if (((Special)items.get(getLayoutPosition())).getState() == 1) {
                            listener.onSpecialClick(((Special) items.get(getLayoutPosition())).getId());
                        }else if (((Special)items.get(getLayoutPosition())).getState() == 2){
                            context.startActivity(new Intent(context, CreateAlbumActivity.class)
                                    .putExtra("id",((Special) items.get(getLayoutPosition())).getId())
                                    .putExtra("SPECIAL_TITLE",((Special) items.get(getLayoutPosition())).getTitle())
                                    .putExtra("SPECIAL_IMAGE_SRC",((Special) items.get(getLayoutPosition())).getImgSrc())
                                    .putExtra("SPECIAL_DESC",((Special) items.get(getLayoutPosition())).getDesc()));
                        }
                    }
                }
            });
        }
    }

    public class CreateViewHolder extends RecyclerView.ViewHolder{

        private android.widget.TextView titleView;
        private RelativeLayout createLayout;
        public CreateViewHolder(View itemView) {
            super(itemView);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            createLayout = (RelativeLayout) itemView.findViewById(R.id.ll_creat_new_album);
            createLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCreateAlbumClick();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only viewTypeItem gets the album layout, and every other type gets the create layout.
        if (viewType == viewTypeItem) {
            holder = new ViewHolder(inflater.inflate(R.layout.special_item, parent, false));
        }else {
            holder = new CreateViewHolder(inflater.inflate(R.layout.create_album_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder){
            Special special = (Special) items.get(position);
            // Sources that start with "http" load as is. Any other source is treated as a relative
            // path and prefixed with the fixed image host.
            if (special.getImgSrc().startsWith("http")){
                Glide.with(context).applyDefaultRequestOptions(displayOptions).load(special.getImgSrc()).into(((ViewHolder) holder).imageView);
            }else {
                Glide.with(context).applyDefaultRequestOptions(displayOptions).load("http://images.app.example/" + special.getImgSrc()).into(((ViewHolder) holder).imageView);
            }
            ((ViewHolder) holder).nameView.setText(special.getTitle());
            // A null description is set to "" so a recycled row does not keep the previous album's
            // text.
            if (special.getDesc() != null) {
                ((ViewHolder) holder).titleView.setText(special.getDesc());
            } else {
                ((ViewHolder) holder).titleView.setText("");
            }
            int state = special.getState();
            Log.i("TAG", "onBindViewHolder: "+state);
            // Every label is hidden first because a recycled holder may still show another album's
            // state.
            for(com.rey.material.widget.TextView textView : ((ViewHolder) holder).stateViews){
                if (textView.getVisibility() != View.GONE){
                    textView.setVisibility(View.GONE);
                }
            }
            // Only states 0 to 2 show a label, so a value such as 3 or -1 leaves all three hidden
            // instead of indexing out of bounds.
            if (state >= 0 && state <= 2) {
                ((ViewHolder) holder).stateViews[state].setVisibility(View.VISIBLE);
            }
        }else if (holder instanceof CreateViewHolder){
            CreateViewHolder createViewHolder = (CreateViewHolder) holder;
            // The String entry itself is the row's label.
            String createText = (String) items.get(position);
            createViewHolder.titleView.setText(createText);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any String entry is a create row, wherever it sits in the list.
        if (items.get(position) instanceof String)
            return viewTypeTitle;
        return viewTypeItem;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Callback for the two tap actions that the adapter hands off. onSpecialClick receives the
     * album id.
     */
    public interface SpecialClickListener{
        public void onCreateAlbumClick();
        public void onSpecialClick(String specialId);
    }

    /**
     * Until this is called, taps on both row kinds are ignored.
     */
    public void setOnSpecialClickListener(SpecialClickListener listener){
        this.listener = listener;
    }
}
