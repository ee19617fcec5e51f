/*
 * Shows background images to choose from, each with a name and a check mark. Binding loads each
 * ChooseBack's url, adding the image host prefix to relative paths. The check mark is shown only
 * when isSelect is true. A tap passes the position and the ChooseBack object to the
 * OnBackgroundSelectListener. The adapter never changes selection itself, so the caller updates
 * the items and rebinds.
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
import com.talrelix.moneyball.bean.ChooseBack;
import com.talrelix.moneyball.view.RoundRectImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;

/**
 * 选择背景图片页面的adapter
 */

public class ChooseBackgroundAdapter extends RecyclerView.Adapter<ChooseBackgroundAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ChooseBack> backgrounds;
    private OnBackgroundSelectListener listener;

    public ChooseBackgroundAdapter(List<ChooseBack> users, Context context) {
        // The parameter named users holds the backgrounds. A null list becomes an empty
        // CopyOnWriteArrayList, and any other list is kept by reference.
        this.backgrounds = users == null ? new CopyOnWriteArrayList<ChooseBack>() : users;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.choose_background_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChooseBack back = backgrounds.get(position);
        // getUrl is dereferenced with no null check, so every ChooseBack needs a non-null url.
        if (back.getUrl().startsWith("http")) {
            Glide.with(context).load(back.getUrl()).into(holder.image);
        } else {
            Glide.with(context).load("http://image.example/" + back.getUrl()).into(holder.image);
        }
        holder.name.setText(back.getName());
        if (back.isSelect()) {
            holder.chooseImage.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike the INVISIBLE used for albums, also frees the mark's space in the
            // layout.
            holder.chooseImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    public void setListener(OnBackgroundSelectListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView image;
        private TextView name;
        private ImageView chooseImage;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.tv_name);
            chooseImage = itemView.findViewById(R.id.img_choose);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the list's own ChooseBack object, so it can change its
                        // select flag in place before notifying the adapter.
                        listener.onItemSelected(getLayoutPosition(), backgrounds.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * adapter的操作回调
     */
    public interface OnBackgroundSelectListener {
        /**
         * position is the layout position at the time of the tap, and back is the item at that
         * position.
         */
        void onItemSelected(int position, ChooseBack back);
    }
}
