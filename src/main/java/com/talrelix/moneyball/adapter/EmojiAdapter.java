/*
 * Shows a list of strings as single-text rows. A tap on a row passes only that row's layout
 * position, not the string, to the EmojiClickListener set by setListener.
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
    private List items;
    private Context context ;
    private LayoutInflater inflater;
    private EmojiClickListener listener;

    public EmojiAdapter(List items, Context context) {
        // A null list becomes an empty CopyOnWriteArrayList, so the adapter can show zero rows
        // without null checks.
        this.items = items == null ? new CopyOnWriteArrayList() : items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.emoji_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every item must be a String. Any other type throws ClassCastException here when it is
        // bound.
        String emoji = (String) items.get(position);
        holder.emojiText.setText(emoji);
    }

    public void setListener(EmojiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView emojiText;
        public ViewHolder(View itemView) {
            super(itemView);
            emojiText = itemView.findViewById(R.id.tv_emoji);
            // The click listener is attached once per holder and reads the layout position at tap
            // time, so recycled rows report the row they currently show.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that happen before setListener is called are ignored.
                    if (listener != null) {
                        listener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }

    }

    public interface EmojiClickListener {
        void onItemClick(int position);
    }


}
