/*
 * Fills a RecyclerView with notification rows, one row per element of the supplied list, each cast
 * to Msg. onCreateViewHolder inflates notify_item and ViewHolder caches its views;
 * onBindViewHolder first resets the recycled row and then fills it. The row's time, status and
 * content come from the message itself. Attached records (article, comment, album, user warning,
 * media application, report) are then checked in a fixed order. Each present record overwrites the
 * type label and the click listener, so the last matching record decides what the row shows and
 * where a tap leads.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.CommentDetailActivity;
import com.talrelix.moneyball.activity.my.CreateAlbumActivity;
import com.talrelix.moneyball.activity.my.MyAlbumDetailActivity;
import com.talrelix.moneyball.bean.Against;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.CommentsBean;
import com.talrelix.moneyball.bean.MediaApply;
import com.talrelix.moneyball.bean.Msg;
import com.talrelix.moneyball.bean.UserWarn;
import com.rey.material.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;

public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.ViewHolder> {
    /**
     * Raw list, held by reference, so changes the caller makes are seen by getItemCount and
     * onBindViewHolder once the adapter is notified.
     */
    private List messages;
    private Context context;
    private LayoutInflater inflater;


    public NotifyAdapter(List messages, Context context){
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.messages = messages == null? new CopyOnWriteArrayList():messages;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i){
        return new ViewHolder(inflater.inflate(R.layout.notify_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i){

        // Every element is cast to Msg; any other type fails here with a ClassCastException.
        Msg bean = (Msg) messages.get(i);
        Article article = bean.getArticle();
        Album special = bean.getSpecial();
        final CommentsBean comment = bean.getComment();
        viewHolder.timeView.setText(DateUtil.formatShortTime(bean.getCreateTime()));
        // Rows are recycled, so the label, click listener, content visibility and state visibility
        // and colour are reset first; otherwise a row would keep values from the message it showed
        // before.
        viewHolder.typeView.setText("");
        viewHolder.itemLayout.setOnClickListener(null);
        viewHolder.contentView.setVisibility(View.VISIBLE);
        viewHolder.contentView.setText(bean.getContent());
        final Integer status = bean.getStatus();
        viewHolder.stateView.setVisibility(View.VISIBLE);
        viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.bg_yellow));
        // A non-null status picks the state text (-1, 0, 1 or 2); any other value keeps the yellow
        // colour and leaves whatever text the recycled view already held.
        if(status != null){
            switch (status){
                case -1:
                    viewHolder.stateView.setText("删除");
                    break;
                case 0:
                    viewHolder.stateView.setText("未审核");
                    break;
                case 1:
                    viewHolder.stateView.setText("审核通过");
                    break;
                case 2:
                    viewHolder.stateView.setText("拒绝");
                    viewHolder.stateView.setTextColor(Color.parseColor("#FF001F"));
                    // Only a rejected message (status 2) with a comment whose warn reason is 1 to
                    // 10 gets a reason appended to its content; reason 0 or any other value keeps
                    // the plain content.
                    if(comment != null && comment.getWarnReason() != 0){
                        switch (comment.getWarnReason()){
                            case 1:
                                viewHolder.contentView.setText(bean.getContent() + " ...拒绝理由：违法违规信息");
                                break;
                            case 2:
                                viewHolder.contentView.setText(bean.getContent() + " ...拒绝理由：广告营销信息");
                                break;
                            case 3:
                                viewHolder.contentView.setText(bean.getContent() + " ...拒绝理由：欺诈或有欺诈倾向");
                                break;
                            case 4:
                                viewHolder.contentView.setText(bean.getContent() +" ...拒绝理由：传播外围或彩票网站");
                                break;
                            case 5:
                                viewHolder.contentView.setText(bean.getContent() + " ...拒绝理由：垃圾信息或谣言");
                                break;
                            case 6:
                                viewHolder.contentView.setText(bean.getContent() + "...拒绝理由：诱导、煽动用户");
                                break;
                            case 7:
                                viewHolder.contentView.setText(bean.getContent()+ "...拒绝理由：侮辱骚扰攻击");
                                break;
                            case 8:
                                viewHolder.contentView.setText(bean.getContent()+"...拒绝理由：内容抄袭或侵权");
                                break;
                            case 9:
                                viewHolder.contentView.setText(bean.getContent()+"...拒绝理由：低俗色情");
                                break;
                            case 10:
                                viewHolder.contentView.setText(bean.getContent()+"...拒绝理由：政治及敏感内容");
                                break;

                        }
                    }

                    break;
            }
        }else{
            // A message without a status is labelled as a new comment and its state view is
            // hidden. Later warning text written to stateView therefore stays invisible.
            viewHolder.typeView.setText("新评论");
            viewHolder.stateView.setVisibility(View.GONE);
        }
        final UserWarn userWarn = bean.getUserWarn();
        final MediaApply mediaApply = bean.getMediaApply();
        final Against against = bean.getAgainst();

        if(article != null){
            viewHolder.typeView.setText("内容审核进度");
            // Empty message content falls back to the article digest; if that is empty too, the
            // content view is hidden.
            if(bean.getContent().length() == 0){
                if(article.getDigest().length() != 0){
                    viewHolder.contentView.setText(article.getDigest());
                }else{
                    viewHolder.contentView.setVisibility(View.GONE);
                }
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the article only when the status is not 2, so a rejected article
                    // row does nothing on tap.
                    if(status != 2) {
                        context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id", article.getId()));
                    }
                }
            });
        }



        if(comment != null){
            // Both branches set the same click targets; they differ only in that a status turns
            // the label into a comment-review label.
            if(status != null){
                viewHolder.typeView.setText("评论审核进度");
                // A non-empty parent comment id sends the tap to the comment detail screen with
                // the whole comment; otherwise it opens the article scrolled to this comment, with
                // the article id passed as a string.
                if(comment.getParentCommentId().length() != 0){
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, CommentDetailActivity.class).putExtra("COMMENT_BEAN", comment));
                        }
                    });
                }else{
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("COMMENT_ID", comment.getId()).putExtra("id", comment.getArticleId()+""));
                        }
                    });
                }
            }else{
                if(comment.getParentCommentId().length() != 0){
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, CommentDetailActivity.class).putExtra("COMMENT_BEAN", comment));
                        }
                    });
                }else{
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("COMMENT_ID", comment.getId()).putExtra("id", comment.getArticleId()+""));
                        }
                    });
                }
            }

        }


        if(special != null){
            viewHolder.typeView.setText("专辑审核进度");
            // For a rejected album (status 2), the message content (possibly with a reason
            // appended) is kept instead of the album title.
            if(status != 2){
                viewHolder.contentView.setText(special.getTitle());
            }else{
                viewHolder.contentView.setText(bean.getContent());
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-rejected album opens its detail screen. A rejected one opens the album
                    // creation screen prefilled with its id, title, image source and description.
                    if(status != 2) {
                        context.startActivity(new Intent(context, MyAlbumDetailActivity.class).putExtra("id", special.getId()));
                    }else{
                        context.startActivity(new Intent(context, CreateAlbumActivity.class).putExtra("id", special.getId())
                        .putExtra("SPECIAL_TITLE", special.getTitle())
                        .putExtra("SPECIAL_IMAGE_SRC", special.getImgSrc())
                        .putExtra("SPECIAL_DESC",special.getDesc()));
                    }
                }
            });
        }

        // A warning with id 0 counts as absent. Warning type 0 or an unknown type leaves the state
        // text set by the status switch.
        if(userWarn != null && userWarn.getId() != 0){
            viewHolder.typeView.setText("警告通知");
            int type = userWarn.getWarningType();
            switch(type){
                case 0:
                    break;
                case 1:
                    viewHolder.stateView.setText("口头警告");
                    break;
                case 2:
                    viewHolder.stateView.setText("黄牌警告");
                    break;
                case 3:
                    viewHolder.stateView.setText("红牌警告");
                    break;
                case 4:
                    viewHolder.stateView.setText("永久红牌");
                    break;
                case 5:
                    viewHolder.stateView.setText("撤销红牌警告");
                    break;

            }
            // An empty listener replaces any listener set earlier for this row, so taps on warning
            // rows do nothing. The media-application and report blocks below do the same.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        if(mediaApply != null && mediaApply.getId() != null){
            viewHolder.typeView.setText("自媒体申请审核进度");
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        if(against != null && against.getId() != null){
            // A report with neither an article nor a comment keeps the label chosen by the earlier
            // blocks.
            if(against.getArticle() != null){
                viewHolder.typeView.setText("举报审核进度");
            }else if(against.getComment() != null){
                viewHolder.typeView.setText("评论举报审核进度");
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public int getItemCount(){
        return messages.size();
    }

    /**
     * Looks up the five views once per inflated row so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout itemLayout;
        private TextView typeView, timeView, contentView, stateView;
        public ViewHolder(View v){
            super(v);
            itemLayout = v.findViewById(R.id.rl_item);
            typeView = v.findViewById(R.id.tv_type);
            timeView = v.findViewById(R.id.tv_time);
            contentView = v.findViewById(R.id.tv_content);
            stateView = v.findViewById(R.id.tv_state);
        }
    }
}
