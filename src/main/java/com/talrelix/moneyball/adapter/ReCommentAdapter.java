/*
 * Shows the replies under one comment in a RecyclerView, plus an optional trailing row with a
 * reply count. The list mixes ReCommentsBean entries with a boxed integer count. getItemViewType
 * sorts them into type 0 (reply) and type 1 (count), and onCreateViewHolder and onBindViewHolder
 * build and fill the matching holder. Taps on replies do not call back into the caller. They send
 * COMMENT_ACTION, COMMENT_DELETE or Against broadcasts tagged with parentId. The count row opens
 * CommentDetailActivity for the parent comment. Telling the user's own replies from others' reads
 * GoldenBallApplication.userInfo, so it must be set before any reply is tapped.
 */
package com.talrelix.moneyball.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.CommentDetailActivity;
import com.talrelix.moneyball.bean.CommentsBean;
import com.talrelix.moneyball.bean.ReCommentsBean;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CommentPopupWindow;
import unnamed.SpanTouchHandler;
import unnamed.SpannableTextFactory;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;

public class ReCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Raw list of ReCommentsBean or Integer entries. Null becomes an empty CopyOnWriteArrayList,
     * so getItemCount returns 0 rather than failing.
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * Created on the first long press and then shared by every row. Its action listener is
     * replaced on each long press, so copy and report always act on the reply pressed last.
     */
    private CommentPopupWindow popupMenu;
    /**
     * Sent as the "id" extra in both COMMENT_ACTION and COMMENT_DELETE broadcasts, so receivers
     * know which thread the reply belongs to.
     */
    private int parentId;
    /**
     * Handed to CommentDetailActivity under "COMMENT_BEAN" when the reply-count row is tapped.
     */
    private CommentsBean comment;

    public ReCommentAdapter(List items, Context context, int parentId, CommentsBean comment){
        this.items = items == null ? new CopyOnWriteArrayList<>() : items;
        this.context = context;
        this.parentId = parentId;
        this.comment = comment;
        inflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv);
            // onBindViewHolder installs its own click listener in both of its reply branches,
            // which replaces this one once the holder is bound.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showToast("点击了回复item");
                }
            });
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        public MoreViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, CommentDetailActivity.class).putExtra("COMMENT_BEAN",comment));
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 gets the reply layout and any other value gets the count layout, matching the 0/1
        // returned by getItemViewType.
        switch (viewType){
            case 0:
                holder = new ViewHolder(inflater.inflate(R.layout.recomment_item,parent,false));
                break;
            default:
                holder = new MoreViewHolder(inflater.inflate(R.layout.recomment_item_more,parent,false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder){
            ReCommentsBean reComment = (ReCommentsBean) items.get(position);
            ((ViewHolder) holder).textView.setOnLongClickListener(null);
            // Reply addressed to a named user: the span carries both names and ids. This branch
            // never attaches the long-press popup.
            if (reComment.getReplayUser() != null){
                if (reComment.getReplayUser()!=null){
                    Log.i("TAG", "onBindViewHolder2: "+reComment.getReplayUser().getNickName());
                }
                ((ViewHolder) holder).textView.setText(SpannableTextFactory.buildReplySpan(context,reComment.getUser().getNickName(),reComment.getUser().getId(),reComment.getReplayUser().getNickName(),reComment.getReplayUser().getId(),reComment.getContent()));
                ((ViewHolder) holder).textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping someone else's reply broadcasts COMMENT_ACTION so a reply to
                        // that author can start. Tapping your own broadcasts COMMENT_DELETE with
                        // the same extras plus the reply's own id ("commentId", as for Against),
                        // which the delete needs. Both paths need userInfo to be set.
                        if (!reComment.getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                            context.sendBroadcast(new Intent("COMMENT_ACTION").putExtra("id", parentId).putExtra("NAME",reComment.getUser().getNickName()).putExtra("REPLAY_ID",reComment.getUser().getId()));
                        }else {
                            context.sendBroadcast(new Intent("COMMENT_DELETE").putExtra("id", parentId).putExtra("NAME",reComment.getUser().getNickName()).putExtra("REPLAY_ID",reComment.getUser().getId()).putExtra("commentId",reComment.getId()));
                        }
                    }
                });
            }else {
                // Reply with no target user: the span carries only the author. The tap rules match
                // the other branch, and another user's reply also gets the long-press popup.
                if (reComment.getReplayUser()!=null){
                    Log.i("TAG", "onBindViewHolder1: "+reComment.getReplayUser().getNickName());
                }
                Log.i("TAG", "onBindViewHolder1: "+reComment.getUser().getNickName());
                ((ViewHolder) holder).textView.setText(SpannableTextFactory.buildCommentSpan(context,reComment.getUser().getNickName(),reComment.getUser().getId(),reComment.getContent()));
                ((ViewHolder) holder).textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!reComment.getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                            context.sendBroadcast(new Intent("COMMENT_ACTION").putExtra("id", parentId).putExtra("NAME",reComment.getUser().getNickName()).putExtra("REPLAY_ID",reComment.getUser().getId()));
                        }else {
                            context.sendBroadcast(new Intent("COMMENT_DELETE").putExtra("id", parentId).putExtra("NAME",reComment.getUser().getNickName()).putExtra("REPLAY_ID",reComment.getUser().getId()).putExtra("commentId",reComment.getId()));
                        }
                    }
                });
                // Long press on someone else's reply opens the copy/report popup
                if(!reComment.getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                    ((ViewHolder) holder).textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Vibrates as feedback before the popup toggles.
                            VibratorUtil.vibrate(context);
                            if (popupMenu == null) {
                                popupMenu = new CommentPopupWindow(context);
                            }
                            // The listener is set again on every press so that its captured
                            // reComment and view belong to the reply just pressed.
                            popupMenu.setActionListener(new CommentPopupWindow.CommentActionListener() {
                                @Override
                                public void onCopy(int postionOfComment) {
                                    // Copies the TextView's displayed text, which is the whole
                                    // built span (author name included), not only getContent().
                                    ToastUtil.showToast("评论内容已复制到剪贴板");
                                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(((TextView)view).getText().toString());

                                }

                                @Override
                                public void onAgainst(int postionOfComment) {
                                    // Sends the reply's own id under "commentId" so the receiver
                                    // can report that reply.
                                    context.sendBroadcast(new Intent("Against").putExtra("commentId",reComment.getId()));
                                }

                                @Override
                                public void onShare(int postionOfComment) {

                                }
                            });
                            // A long press while the popup is open closes it instead of reopening
                            // it.
                            if (popupMenu.isShowing()) {
                                popupMenu.dismiss();
                            } else {
                                popupMenu.showAbove(view);
                            }
                            // Returning true consumes the long press, so Android does not also
                            // deliver the click that would send COMMENT_ACTION or COMMENT_DELETE.
                            return true;
                        }
                    });
                }
            }
            ((ViewHolder) holder).textView.setMovementMethod(new SpanTouchHandler());
        }else if (holder instanceof MoreViewHolder){
            // The entry is cast to Integer and unboxed; any other type throws ClassCastException.
            // For example, 5 shows "5 条回复 ".
            int replyCount = (int) items.get(position);
            ((MoreViewHolder) holder).textView.setTextColor(context.getResources().getColor(R.color.color_comment_user));
            ((MoreViewHolder) holder).textView.setText(replyCount+" 条回复 ");
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Chooses the type by instance check, so the count row may sit at any index. For example,
        // [reply, reply, 5] yields types 0, 0, 1.
        if (items.get(position) instanceof ReCommentsBean)
            return 0;
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
