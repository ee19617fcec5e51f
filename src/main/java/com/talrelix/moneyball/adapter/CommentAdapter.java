/*
 * Draws a mixed list in which a String becomes a title row, a CommentsBean becomes a full comment
 * row and any other object becomes a separator row; getItemViewType and onCreateViewHolder share
 * these three type numbers. A comment row shows the author's name and avatar, two badge views for
 * role 3, the relative time, the praise state and count, the text, and a nested ReCommentAdapter
 * list that holds all replies, or the first two plus the total when there are more than two. The
 * comment whose id equals highlightId gets a coloured background while its highlight flag is
 * unset, and the listener is told its position. Taps, long presses and praise taps go to
 * OnCommentActionListener, and taps on the name or avatar open the author's home page.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.bean.CommentsBean;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.LinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import unnamed.DateUtil;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    /**
     * Raw list of mixed item types; the runtime class of each item decides how its row is drawn.
     */
    private List comments;

    private Context context;

    private RequestOptions imageOptions;

    private OnCommentActionListener actionListener;

    /**
     * Compared with each comment's id during binding; only a comment with this exact id can get
     * the coloured background.
     */
    private int highlightId;//需要高亮显示的评论ID

    public CommentAdapter(List comments, Context context,int highlightId) {
        // A null list becomes an empty one, so the adapter starts with zero rows.
        comments = comments == null ? new CopyOnWriteArrayList<CommentsBean>() : comments ;
        this.highlightId = highlightId;
        this.comments = comments;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // These options are applied to every avatar load, so the placeholder image shows while an
        // avatar downloads.
        imageOptions = new RequestOptions();
        imageOptions.skipMemoryCache(false);
        imageOptions.placeholder(R.mipmap.background_temp);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0 is a comment, 1 a title and 2 a separator, matching getItemViewType; any other value
        // also gets a separator.
        if(viewType == 0)
            return new ViewHolder(inflater.inflate(R.layout.comment_item, parent, false));
        else if(viewType == 1){
            return new TitleViewHolder(inflater.inflate(R.layout.comment_title_item, parent, false));
        }else if(viewType == 2){
            return new CutOffViewHolder(inflater.inflate(R.layout.comment_cut_off_item, parent, false));
        }
        return new CutOffViewHolder(inflater.inflate(R.layout.comment_cut_off_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only comment rows take part in highlighting and avatar loading; title rows only set
        // their text and separator rows bind nothing.
        if(holder instanceof ViewHolder){
            CommentsBean bean = (CommentsBean) comments.get(position);
            // Every branch sets a background because holders are reused: without the white reset,
            // a row that once showed the highlighted comment would keep its colour for other
            // comments.
            if(highlightId == bean.getId()){
                // Only a comment whose highlight flag is still false gets the colour; once that
                // flag is set it is drawn white like every other row.
                if(!bean.isHeightLight()){
                    ((ViewHolder) holder).commentLayout.setBackgroundColor(Color.parseColor("#FDEFC1"));
                    if(null!=actionListener)
                    {
                        // Called during binding with the adapter position of the highlighted row.
                        actionListener.onCommentHighlighted(position);
                    }
                }
                else{
                    ((ViewHolder) holder).commentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                }

            }else{
                ((ViewHolder) holder).commentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

                // Name, avatar and badges are written only when the comment has an author.
                if (bean.getUser() != null) {
                    ((ViewHolder) holder).nameText.setText(bean.getUser().getNickName());
                    // An empty avatar URL shows the placeholder image.
                    if(bean.getUser().getHeadImgUrl().length() != 0){
                        // An address that starts with "http" is loaded as it stands; any other
                        // value is treated as a path and a fixed base address is put in front of
                        // it.
                        if(bean.getUser().getHeadImgUrl().startsWith("http")){
                            Glide.with(context).applyDefaultRequestOptions(imageOptions).load(bean.getUser().getHeadImgUrl()).into(((ViewHolder) holder).avatarImage);
                        }else{
                            Glide.with(context).applyDefaultRequestOptions(imageOptions).load("http://image.example/"+bean.getUser().getHeadImgUrl()).into(((ViewHolder) holder).avatarImage);
                        }

                    }
                    else{
                        // Clearing cancels any load still pending for this reused image view, so
                        // an earlier avatar cannot arrive later and replace the placeholder.
                        Glide.with(context).clear(((ViewHolder) holder).avatarImage);
                        ((ViewHolder) holder).avatarImage.setImageResource(R.mipmap.background_temp);
                    }
                    // The two badge views are children 1 and 2 of the avatar layout and are shown
                    // only for role 3; if the author has no role, the logged-in user's role
                    // decides, and with neither both stay hidden.
                    if(bean.getUser().getRole() != null){
                        if(bean.getUser().getRole() == 3){
                            ((ViewHolder) holder).avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
                            ((ViewHolder) holder).avatarLayout.getChildAt(2).setVisibility(View.VISIBLE);
                        }
                        else{
                            ((ViewHolder) holder).avatarLayout.getChildAt(1).setVisibility(View.GONE);
                            ((ViewHolder) holder).avatarLayout.getChildAt(2).setVisibility(View.GONE);
                        }
                    }
                    else if(GoldenBallApplication.userInfo != null){
                        // Reached only when the author's role is null.
                        if(GoldenBallApplication.userInfo.getRole() == 3){
                            ((ViewHolder) holder).avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
                            ((ViewHolder) holder).avatarLayout.getChildAt(2).setVisibility(View.VISIBLE);
                        }
                        else{
                            ((ViewHolder) holder).avatarLayout.getChildAt(1).setVisibility(View.GONE);
                            ((ViewHolder) holder).avatarLayout.getChildAt(2).setVisibility(View.GONE);
                        }
                    }
                    else{
                        ((ViewHolder) holder).avatarLayout.getChildAt(1).setVisibility(View.GONE);
                        ((ViewHolder) holder).avatarLayout.getChildAt(2).setVisibility(View.GONE);
                    }
                }

                ((ViewHolder) holder).praiseIcon.setSelected(bean.isFavorite());
                ((ViewHolder) holder).timeText.setText(DateUtil.formatRelativeDate(bean.getCreateTime()));
                ((ViewHolder) holder).praiseCountText.setText(""+bean.getFavoritedCount());
                ((ViewHolder) holder).contentText.setText(bean.getContent());


                // The number of replies comes from getChildrenNum, not from the size of the reply
                // list.
                if(bean.getChildrenNum()>0)
                {
                    // With more than two replies the nested list gets the first two replies and
                    // then the total as an Integer; for 5 replies it holds [reply 0, reply 1, 5],
                    // so the reply list must have at least two entries.
                    if(bean.getChildrenNum()>2)
                    {
                        List list = new ArrayList();
                        list.add(bean.getReComments().get(0));
                        list.add(bean.getReComments().get(1));
                        list.add(bean.getChildrenNum());

                        // A new layout manager and a new nested adapter are created on every bind,
                        // so a reused row never shows the replies of an earlier comment.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                        ((ViewHolder) holder).replyRecycler.setLayoutManager(layoutManager);
                        ((ViewHolder) holder).replyAdapter = new ReCommentAdapter(list, context,bean.getId(),bean);
                        ((ViewHolder) holder).replyRecycler.setAdapter(((ViewHolder) holder).replyAdapter);
                    }else
                    {
                        // With one or two replies the whole reply list from the comment is passed
                        // unchanged.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                        ((ViewHolder) holder).replyRecycler.setLayoutManager(layoutManager);
                        ((ViewHolder) holder).replyAdapter = new ReCommentAdapter(bean.getReComments(), context,bean.getId(),bean);
                        ((ViewHolder) holder).replyRecycler.setAdapter(((ViewHolder) holder).replyAdapter);
                    }
                }
                else
                {
                    // No replies: a rebound row drops the replies of the comment it showed before.
                    ((ViewHolder) holder).replyRecycler.setAdapter(null);
                }

        }else if(holder instanceof TitleViewHolder){
            // Items of view type 1 are always Strings, so this cast matches getItemViewType.
            String title = (String) comments.get(position);
            ((TitleViewHolder) holder).titleText.setText(title);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The row type follows the class of the item at that position.
        Object object = comments.get(position);
        if(object instanceof String)
            return 1;
        else if(object instanceof CommentsBean)
            return 0;
        else{
            // Anything that is neither a String nor a CommentsBean is drawn as a separator row.
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public interface OnCommentActionListener{
        /**
         * Receives the tapped position, the comment id and the comment itself.
         */
        void onPraiseClick(int position,int id,CommentsBean commentsBean);
        /**
         * Receives the content view, the author's id, the comment's id as the parent for a reply,
         * and the author's nickname.
         */
        void onReplyClick(com.rey.material.widget.TextView view, String userId, int parentCommentId, String nickName);
        void onReplyLongClick(com.rey.material.widget.TextView view, String userId, int parentCommentId, String nickName);
        /**
         * Called while the highlighted row is being bound.
         */
        void onCommentHighlighted(int position);//评论高亮时回调
    }

    /**
     * Holder for comment rows; replyAdapter keeps the nested adapter made during the latest bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout avatarLayout;//头像
        private RelativeLayout rootLayout;//root
        private LinearLayout commentLayout;//评论布局
        private ImageView praiseIcon;//点赞按钮
        private com.rey.material.widget.TextView nameText;//姓名
        private CircleImageView avatarImage;//头像图片
        private TextView timeText;//评论日期
        private TextView praiseCountText;//点赞数
        private com.rey.material.widget.TextView contentText;//评论正文
        private RecyclerView replyRecycler;//回复列表
        private ReCommentAdapter replyAdapter;

        /**
         * Casts follow the comment layout, so each id must point to a view of the cast type.
         */
        public ViewHolder(View view) {
            super(view);
            avatarLayout = (RelativeLayout) view.findViewById(R.id.rl_avatar);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl);
            commentLayout =(LinearLayout) view.findViewById(R.id.ll_comment);
            praiseIcon = (ImageView) view.findViewById(R.id.img_prise);
            nameText = (com.rey.material.widget.TextView) view.findViewById(R.id.tv_name);
            avatarImage = (CircleImageView)view.findViewById(R.id.img_avatar);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            praiseCountText = (TextView) view.findViewById(R.id.tv_prise_count);
            contentText = (com.rey.material.widget.TextView) view.findViewById(R.id.tv_text);
            replyRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);

            // All handlers read the comment at the position the row has when tapped, not the one
            // bound earlier.
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply callback needs the author's id and nickname, so comments without
                    // an author do nothing when tapped.
                    if(null != actionListener && ((CommentsBean)comments.get(getLayoutPosition())).getUser() != null)
                    {
                        actionListener.onReplyClick(contentText,((CommentsBean)comments.get(getLayoutPosition())).getUser().getId(),((CommentsBean)comments.get(getLayoutPosition())).getId(),((CommentsBean)comments.get(getLayoutPosition())).getUser().getNickName());
                    }
                }
            });

            commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The same author check as for a plain tap applies to long presses.
                    if(null != actionListener && ((CommentsBean)comments.get(getLayoutPosition())).getUser() != null)
                    {
                        actionListener.onReplyLongClick(contentText,((CommentsBean)comments.get(getLayoutPosition())).getUser().getId(),((CommentsBean)comments.get(getLayoutPosition())).getId(),((CommentsBean)comments.get(getLayoutPosition())).getUser().getNickName());
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            // Praise taps are reported with no author check, passing the position, the comment id
            // and the comment itself.
            praiseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != actionListener)
                    {
                        actionListener.onPraiseClick(getLayoutPosition(),((CommentsBean)comments.get(getLayoutPosition())).getId(),(CommentsBean)comments.get(getLayoutPosition()));
                    }
                }
            });

            // The author's id is compared with the logged-in user's id; a match opens the user's
            // own home page and every other case opens the public page, each given the author's
            // id.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(GoldenBallApplication.userInfo != null && ((CommentsBean)comments.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id",((CommentsBean)comments.get(getLayoutPosition())).getUser().getId()));
                    }
                    else{
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id",((CommentsBean)comments.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });

            // The avatar opens the same page as the name, by the same rule.
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(GoldenBallApplication.userInfo != null && ((CommentsBean)comments.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id",((CommentsBean)comments.get(getLayoutPosition())).getUser().getId()));
                    }
                    else{
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id",((CommentsBean)comments.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });
        }
    }

    /**
     * Holder for String items; it only shows the title text.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleText;//标题

        public TitleViewHolder(View view) {
            super(view);
            // Uses the id tv_text, the same id the comment layout uses for the content, but it is
            // looked up in the title layout.
            titleText = view.findViewById(R.id.tv_text);
        }
    }

    public class CutOffViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Separator rows have no views to bind.
         */
        public CutOffViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Can be set after the adapter is attached; handlers and binding read this field when they
     * run, and null turns all callbacks off.
     */
    public void setActionListener(OnCommentActionListener listener){
        this.actionListener = listener;
    }
}
