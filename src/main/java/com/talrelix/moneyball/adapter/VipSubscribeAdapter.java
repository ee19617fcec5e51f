/*
 * Shows a mixed list in which String entries become title rows and every other entry becomes a
 * subscription row. getItemViewType returns 0 for a String and 1 otherwise, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder chooses by holder class and writes text only into
 * title rows. The caller's list is kept by reference and drives the item count.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class VipSubscribeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    /**
     * Raw list holding both title Strings and subscription entries; the element's type alone
     * decides the row type.
     */
    private List items;

    public VipSubscribeAdapter(List items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case 0:
                holder = new TitleViewHolder(inflater.inflate(R.layout.vip_subscribe_title_item, parent, false));
                break;
            case 1:
                holder = new SubscribeViewHolder(inflater.inflate(R.layout.vip_subscribe_item, parent, false));
                break;
            // Any other view type falls back to the subscription layout; getItemViewType only
            // produces 0 and 1.
            default:
                holder = new SubscribeViewHolder(inflater.inflate(R.layout.vip_subscribe_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // String concatenation turns the title entry into the shown text.
        if(holder instanceof  TitleViewHolder){
            ((TitleViewHolder) holder).textView.setText(""+items.get(position));
        }
        else if(holder instanceof SubscribeViewHolder){

        }
    }

    @Override public int getItemViewType(int position) {
        // For example, ["VIP", entry] gives types 0 and 1, so position 0 inflates the title layout
        // and position 1 the subscription layout.
        if(items.get(position) instanceof String){
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder{

        private TextView textView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    public class SubscribeViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView avatarImage;
        private TextView nameText;
        private TextView actionText;

        public SubscribeViewHolder(View itemView) {
            super(itemView);
            this.avatarImage = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.actionText = (TextView) itemView.findViewById(R.id.tv_action);
        }
    }
}
