/*
 * Shows a list of Article objects in a RecyclerView using two row layouts. getItemViewType maps an
 * article of type 0 to view type 4 and any other type to 1. onCreateViewHolder inflates the full
 * article layout for 1 and the WeChat layout for every other value. onBindViewHolder then fills
 * whichever holder it receives: author, avatar, flags, first picture, topic labels and counts for
 * the full row, or subscription name, avatar, title and time for the WeChat row. Click listeners
 * in the full row read the article at the holder's current layout position, so they stay correct
 * after rows are recycled.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;
import com.bumptech.glide.Glide;

public class InformationNonSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once in the constructor from the same context and reused for every row inflation.
     */
    private LayoutInflater inflater;

    /**
     * Raw list whose elements are cast to Article on every bind, view-type lookup and click, so
     * every element must be an Article.
     */
    private List articles;

    /**
     * Used both as the Glide scope for image loads and to start activities from click listeners.
     */
    private Context context;


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view type 1 gets the article layout; 4, or any other value, falls through to the
        // WeChat layout.
        if (viewType == 1){
            return new ViewHolder(inflater.inflate(R.layout.article_item, parent, false));
        }else {
            return new WeChatViewHolder(inflater.inflate(R.layout.wechat_item,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fetched before the holder type check so both branches share the same article.
        Article article = (Article) articles.get(position);
        if (holder instanceof ViewHolder){
            ViewHolder holder2 = (ViewHolder) holder;
            // This adapter never shows the hot comment block, so it is hidden on every bind,
            // including on recycled rows.
            holder2.hotCommentLayout.setVisibility(View.GONE);
            holder2.nameText.setText(article.getUser().getNickName());
            // Role 3 shows the VIP badge and any other non-null role hides it.
            if (article.getUser().getRole() != null){
                if (article.getUser().getRole()==3){
                    holder2.vipImage.setVisibility(View.VISIBLE);
                }else {
                    holder2.vipImage.setVisibility(View.GONE);
                }
            }
            // A null or empty avatar URL clears the avatar, so no previous image is left on it.
            if (article.getUser().getHeadImgUrl() != null && article.getUser().getHeadImgUrl().length() != 0){
                if (article.getUser().getHeadImgUrl().startsWith("http")){
                    Glide.with(context).load(article.getUser().getHeadImgUrl()).into(holder2.avatarImage);
                }else {
                    Glide.with(context).load("http://image.appfeed.example/" + article.getUser().getHeadImgUrl()).into(holder2.avatarImage);
                }

            }else {
                // The cast selects the String overload of Glide's load, since a bare null would be
                // ambiguous between its overloads.
                Glide.with(context).load((String) null).into(holder2.avatarImage);
            }

            holder2.titleText.setText(article.getTitle());
            holder2.digestText.setText(article.getDigest());
            // Each flag sets its icon's visibility in both branches, so a recycled row never keeps
            // the previous article's icons.
            if (article.isFree()){
                holder2.moneyImage.setVisibility(View.GONE);
            }else {
                holder2.moneyImage.setVisibility(View.VISIBLE);
            }

            if (!article.isContainPicture()){
                holder2.pictureImage.setVisibility(View.GONE);
            }else {
                holder2.pictureImage.setVisibility(View.VISIBLE);
            }

            if (!article.isContainVideo()){
                holder2.videoImage.setVisibility(View.GONE);
            }else {
                holder2.videoImage.setVisibility(View.VISIBLE);
            }

            // Only the first picture is shown, with the same host-prefix rule as the avatar; an
            // empty list hides the photo view.
            if (article.getPictures().size() != 0){
                holder2.photoImage.setVisibility(View.VISIBLE);
                if (article.getPictures().get(0).startsWith("http")){
                    Glide.with(context).load(article.getPictures().get(0)).into(holder2.photoImage);
                }else {
                    Glide.with(context).load("http://image.appfeed.example/" + article.getPictures().get(0)).into(holder2.photoImage);
                }

            }else {
                holder2.photoImage.setVisibility(View.GONE);
            }

            // All five label views are hidden first, so the switch below only has to reveal the
            // ones it uses.
            for (TextView textView : holder2.labelViews){
                textView.setVisibility(View.GONE);
            }
            List<Article.SpecialBean> specials = article.getSpecial();
            // The holder's id list is reused across binds, so it is emptied before being refilled
            // in topic order. Label i's listener reads index i of this list when clicked, not when
            // bound.
            if (holder2.specialIds.size() != 0){
                holder2.specialIds.clear();
            }
            for (Article.SpecialBean special : specials){
                holder2.specialIds.add(special.getId());
            }

            // Defaults for every bind: the count row hidden and the label row shown. The switch
            // and the count checks below change them where needed.
            holder2.countLayout.setVisibility(View.GONE);
            holder2.labelLayout.setVisibility(View.VISIBLE);
            // The number of topics picks the labels shown: 0 hides the label row, 1 to 4 show that
            // many labels, and 5 or more show the first three plus the "more" label.
            switch (specials.size()){
                case 0:
                    holder2.labelLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    holder2.specialIds.add(specials.get(0).getId());
                    holder2.label0Text.setVisibility(View.VISIBLE);
                    holder2.label0Text.setText(specials.get(0).getTitle());
                    holder2.label0Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the topic detail screen with the first stored topic id.
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                            .putExtra("id", holder2.specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    holder2.label0Text.setVisibility(View.VISIBLE);
                    holder2.label0Text.setText(specials.get(0).getTitle());
                    holder2.label1Text.setVisibility(View.VISIBLE);
                    holder2.label1Text.setText(specials.get(1).getTitle());
                    holder2.label0Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(0)));
                        }
                    });
                    holder2.label1Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(1)));
                        }
                    });
                    break;
                case 3:
                    holder2.label0Text.setVisibility(View.VISIBLE);
                    holder2.label0Text.setText(specials.get(0).getTitle());
                    holder2.label1Text.setVisibility(View.VISIBLE);
                    holder2.label1Text.setText(specials.get(1).getTitle());
                    holder2.label2Text.setVisibility(View.VISIBLE);
                    holder2.label2Text.setText(specials.get(2).getTitle());
                    holder2.label0Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(0)));
                        }
                    });
                    holder2.label1Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(1)));
                        }
                    });
                    holder2.label2Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(2)));
                        }
                    });
                    break;
                case 4:
                    holder2.label0Text.setVisibility(View.VISIBLE);
                    holder2.label0Text.setText(specials.get(0).getTitle());
                    holder2.label1Text.setVisibility(View.VISIBLE);
                    holder2.label1Text.setText(specials.get(1).getTitle());
                    holder2.label2Text.setVisibility(View.VISIBLE);
                    holder2.label2Text.setText(specials.get(2).getTitle());
                    holder2.label3Text.setVisibility(View.VISIBLE);
                    holder2.label3Text.setText(specials.get(3).getTitle());
                    holder2.label0Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(0)));
                        }
                    });
                    holder2.label1Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(1)));
                        }
                    });
                    holder2.label2Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(2)));
                        }
                    });
                    holder2.label3Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(3)));
                        }
                    });
                    break;
                // Five or more topics: for example, with 6 topics, labels 0 to 2 show topics 0 to
                // 2, and label 3 stays hidden from the reset loop.
                default:
                    holder2.label0Text.setVisibility(View.VISIBLE);
                    holder2.label0Text.setText(specials.get(0).getTitle());
                    holder2.label1Text.setVisibility(View.VISIBLE);
                    holder2.label1Text.setText(specials.get(1).getTitle());
                    holder2.label2Text.setVisibility(View.VISIBLE);
                    holder2.label2Text.setText(specials.get(2).getTitle());
                    holder2.labelMoreText.setVisibility(View.VISIBLE);
                    holder2.label0Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(0)));
                        }
                    });
                    holder2.label1Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(1)));
                        }
                    });
                    holder2.label2Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", holder2.specialIds.get(2)));
                        }
                    });
                    // Unlike the topic labels, "more" opens the article detail screen, passing the
                    // article id and the author's nickname from the article captured at bind time.
                    holder2.labelMoreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ArticleDetailActivity.class)
                                    .putExtra("id", article.getId())
                                    .putExtra("NAME",article.getUser().getNickName()));
                        }
                    });
                    break;
            }

            // A zero comment count hides both comment-count layouts.
            if (article.getCommentsCount() == 0){
                holder2.commentCountLayout.setVisibility(View.GONE);
                holder2.commentsCountLayout1.setVisibility(View.GONE);
            }else {
                // The count row is shown only when the article has no topics and at least one
                // count is nonzero. For example, 0 topics with 3 comments shows it, while 2 topics
                // with 3 comments leaves it hidden.
                if (specials.size() == 0){
                    holder2.countLayout.setVisibility(View.VISIBLE);
                }
                holder2.commentCountLayout.setVisibility(View.VISIBLE);
                holder2.commentsCountLayout1.setVisibility(View.VISIBLE);
                // Concatenating with "" passes a String; passing the int to setText would make
                // Android treat it as a string resource id.
                holder2.commentsCountText.setText("" + article.getCommentsCount());
                holder2.commentsCountText1.setText("" + article.getCommentsCount());
            }

            // The favorite count uses the same rules as the comment count above: zero hides both
            // layouts, and a nonzero count can reveal the count row when there are no topics.
            if (article.getFavoriteCount()==0){
                holder2.favCountLayout.setVisibility(View.GONE);
                holder2.favoriteCountLayout1.setVisibility(View.GONE);
            }else {
                if (specials.size() == 0){
                    holder2.countLayout.setVisibility(View.VISIBLE);
                }
                holder2.favCountLayout.setVisibility(View.VISIBLE);
                holder2.favoriteCountLayout1.setVisibility(View.VISIBLE);
                holder2.favoriteCountText.setText("" + article.getFavoriteCount());
                holder2.favoriteCountText1.setText("" + article.getFavoriteCount());
            }

            holder2.timeText.setText(DateUtil.formatFeedTime(article.getPublishTime()));
        }else if (holder instanceof WeChatViewHolder){
            // The WeChat row uses the subscription's name and avatar rather than the article's
            // user. Its avatar URL is loaded only when non-empty and is used without the host
            // prefix that article images get.
            WeChatViewHolder holder2 = (WeChatViewHolder) holder;
            holder2.nameText.setText(article.getSubscription().getWeChatName());
            if (article.getSubscription().getHeadImgUrl() != null && article.getSubscription().getHeadImgUrl().length() != 0){
                Glide.with(context).load(article.getSubscription().getHeadImgUrl()).into(holder2.avatarImage);
            }
            holder2.titleText.setText(article.getTitle());
            holder2.timeText.setText(DateUtil.formatFeedTime(article.getPublishTime()));
        }
    }

    // Type 0 articles use the WeChat subscription layout
    @Override
    public int getItemViewType(int position) {
        // Returns 4, not 0, for WeChat articles. onCreateViewHolder tests only for 1, so the exact
        // value matters only in that it differs from 1.
        if (((Article) articles.get(position)).getType() == 0){
            return 4;
        }else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor directly, so its size must match what the
        // RecyclerView was last notified of.
        return articles.size();
    }

    /**
     * A null list is replaced by an empty CopyOnWriteArrayList. A non-null list is stored as
     * given, not copied, so the caller's later changes show up on the next bind.
     */
    public InformationNonSearchAdapter(List articles,Context context) {
        this.context = context;
        this.articles = null == articles ? new CopyOnWriteArrayList() : articles;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Holds the views of one full article row. Its listeners are attached once at creation and
     * look up the article by getLayoutPosition at click time, so they follow whichever article the
     * row currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout commentCountLayout;

        private LinearLayout commentsCountLayout1;

        private TextView commentsCountText1;

        private LinearLayout favCountLayout;

        private LinearLayout favoriteCountLayout1;

        private TextView favoriteCountText1;

        private ImageView vipImage;

        /**
         * Row of count views, shown by the bind step only when the article has no topics and at
         * least one count is nonzero.
         */
        private LinearLayout countLayout;

        private LinearLayout labelLayout;

        private TextView nameText;

        private CircleImageView avatarImage;

        private android.widget.TextView timeText;

        private com.rey.material.widget.ImageView moneyImage;

        private com.rey.material.widget.ImageView videoImage;

        private com.rey.material.widget.ImageView pictureImage;

        private android.widget.TextView titleText;

        private android.widget.TextView digestText;

        private RoundRectImageView photoImage;

        private TextView label0Text;

        private TextView label1Text;

        private TextView label2Text;

        private TextView label3Text;

        private TextView labelMoreText;

        /**
         * Groups all five label views so the bind step can hide them in one loop before revealing
         * the ones needed.
         */
        private TextView[] labelViews;

        private TextView commentsCountText;

        private TextView favoriteCountText;

        private RelativeLayout hotCommentLayout;

        /**
         * Topic ids of the article currently bound to this row, in label order; the label click
         * listeners index into it.
         */
        private List<String> specialIds = new ArrayList<>();

        public ViewHolder(View view) {
            super(view);
            commentCountLayout = (LinearLayout) view.findViewById(R.id.ll_comment_count);
            commentsCountLayout1 = (LinearLayout) view.findViewById(R.id.ll_comments_count1);
            favCountLayout = (LinearLayout) view.findViewById(R.id.ll_fav_count);
            favoriteCountLayout1 = (LinearLayout)view.findViewById(R.id.ll_favorite_count1);
            countLayout = (LinearLayout) view.findViewById(R.id.ll_count);
            labelLayout = (LinearLayout) view.findViewById(R.id.ll_label);

            commentsCountText1 = (TextView) view.findViewById(R.id.tv_comments_count1);
            favoriteCountText1 = (TextView) view.findViewById(R.id.tv_favorite_count1);

            vipImage = (ImageView) view.findViewById(R.id.img_vip);

            nameText = (TextView) view.findViewById(R.id.tv_name);
            avatarImage = (CircleImageView) view.findViewById(R.id.img_avatar);
            timeText = (android.widget.TextView) view.findViewById(R.id.tv_time);
            moneyImage = (com.rey.material.widget.ImageView) view.findViewById(R.id.img_money);
            videoImage = (com.rey.material.widget.ImageView) view.findViewById(R.id.img_video);
            pictureImage = (com.rey.material.widget.ImageView) view.findViewById(R.id.img_picture);
            titleText = (android.widget.TextView) view.findViewById(R.id.tv_title);
            digestText = (android.widget.TextView) view.findViewById(R.id.tv_text);
            photoImage = (RoundRectImageView) view.findViewById(R.id.img_photo);
            label0Text = (TextView) view.findViewById(R.id.tv_label0);
            label1Text = (TextView) view.findViewById(R.id.tv_label1);
            label2Text = (TextView) view.findViewById(R.id.tv_label2);
            label3Text = (TextView) view.findViewById(R.id.tv_label3);
            labelMoreText = (TextView) view.findViewById(R.id.tv_label_more);
            // Array order matches label index, with the "more" label last.
            labelViews = new TextView[]{label0Text, label1Text, label2Text, label3Text, labelMoreText};
            commentsCountText = (TextView) view.findViewById(R.id.tv_comments_count);
            favoriteCountText = (TextView) view.findViewById(R.id.tv_favorite_count);
            hotCommentLayout = (RelativeLayout) view.findViewById(R.id.rl_hot_comment);
            // Tapping the author's name opens the user's own home page when the author id equals
            // the logged-in user's id, otherwise the author's personal page; both pass the author
            // id. equals is called on the author's id, so it must not be null.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (((Article) articles.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article) articles.get(getLayoutPosition())).getUser().getId()));
                    }else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article) articles.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });
            // The avatar repeats the name's rule, so both views lead to the same page.
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((Article) articles.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article) articles.get(getLayoutPosition())).getUser().getId()));
                    }else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article) articles.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });
            // Tapping anywhere else on the row logs the article id, then opens the article detail
            // screen with the id and the author's nickname.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TAG", "onSuccessMatchArticle: " + ((Article) articles.get(getLayoutPosition())).getId());
                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                            .putExtra("id", ((Article) articles.get(getLayoutPosition())).getId())
                            .putExtra("NAME", ((Article) articles.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
        }
    }

    /**
     * Holds the four views of a WeChat subscription row; it sets no click listeners.
     */
    public class WeChatViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText;
        private RoundRectImageView avatarImage;
        private android.widget.TextView timeText;
        private android.widget.TextView titleText;

        public WeChatViewHolder(View view){
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            avatarImage = (RoundRectImageView) view.findViewById(R.id.img_avatar);
            timeText = (android.widget.TextView) view.findViewById(R.id.tv_time);
            titleText = (android.widget.TextView) view.findViewById(R.id.tv_title);
        }

    }

}
