/*
 * Shows messages awaiting review, one row per Msg, with the row text naming the album the message
 * carries and approve and reject controls. Rows are bound from the shared list, and every click
 * handler reads that same list again at the holder's current layout position, so the list and the
 * adapter's notifications must stay in step. Approve and reject pass the article id and the album
 * id to an OnExamineListener set by the host. Tapping anywhere else on the row opens
 * ArticleDetailActivity with the article id as extra "id".
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Msg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.request.RequestOptions;

public class AlbumToExamineAdapter extends RecyclerView.Adapter<AlbumToExamineAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list: each element is cast to Msg both when binding and when clicking, so any other
     * element type fails with ClassCastException.
     */
    private List messages;
    private final RequestOptions bannerHelper;
    /**
     * Optional; while it is null, approve and reject taps do nothing, but row taps still open the
     * detail screen.
     */
    private OnExamineListener listener;

    public AlbumToExamineAdapter(List messages, Context context) {
        // A null list is replaced by an empty CopyOnWriteArrayList, so getItemCount returns 0
        // instead of throwing.
        this.messages = messages == null ? new CopyOnWriteArrayList() : messages;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.bannerHelper = new RequestOptions();
        this.bannerHelper.placeholder(R.mipmap.background_temp);
    }

    @NonNull
    @Override
    public AlbumToExamineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.album_to_examine_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumToExamineAdapter.ViewHolder viewHolder, int i) {
        Album msg = ((Msg) messages.get(i)).getSpecial();
        // A message without an album clears the text view.
        if (msg!=null){
            // The album title is joined with a fixed suffix; a null title would show as the text
            // "null" before it.
            viewHolder.contentText.setText(msg.getTitle() + " 有新投递待审核");
        } else {
            viewHolder.contentText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holders read this field when clicked, not when created, so a listener set after the rows
     * exist still receives their clicks.
     */
    public void setOnExamineListener(OnExamineListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;
        private TextView approveButton;
        private TextView rejectButton;

        public ViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);

            approveButton = itemView.findViewById(R.id.tv_yes);
            approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The album id argument is null when the message has no album, while
                        // getArticle() is called unguarded, so every message must carry an
                        // article.
                        listener.onApprove(getLayoutPosition(),((Msg)messages.get(getLayoutPosition())).getArticle().getId(),((Msg)messages.get(getLayoutPosition())).getSpecial() == null ? null : ((Msg)messages.get(getLayoutPosition())).getSpecial().getId());
                    }
                }
            });

            rejectButton = itemView.findViewById(R.id.tv_no);
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onReject(getLayoutPosition(),((Msg)messages.get(getLayoutPosition())).getArticle().getId(),((Msg)messages.get(getLayoutPosition())).getSpecial() == null ? null : ((Msg)messages.get(getLayoutPosition())).getSpecial().getId());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This tap is not gated by the listener and also requires the message to carry
                    // an article.
                    context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id",((Msg)messages.get(getLayoutPosition())).getArticle().getId()));
                }
            });
        }
    }

    /**
     * The adapter never changes its list itself; after a decision the host must update the list
     * and notify the adapter for the row to change.
     */
    public interface OnExamineListener {
        void onApprove(int position, String articleId,String specialId);

        void onReject(int position, String articleId,String specialId);

    }

}
