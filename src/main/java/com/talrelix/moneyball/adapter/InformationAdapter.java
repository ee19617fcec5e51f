/*
 * Feeds a RecyclerView from one untyped list that mixes the string "search", other strings,
 * Article objects and any other objects, giving each kind its own row layout. getItemViewType
 * sorts each entry into a numeric type. onCreateViewHolder maps that number to one of five holder
 * classes, and onBindViewHolder branches on the holder class to fill it from the same list
 * position. Most click listeners are set once in holder constructors and look the list up at
 * getLayoutPosition() when clicked, so the list must still match what is on screen. Clicks start
 * other activities and pass ids, names, titles or URLs as extras.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.ContentActivity;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.activity.SearchActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.HotCommentBean;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Recycles holders across positions, so every bind step that shows a view also has a branch that
 * hides it or clears it, or the row would keep the last article's content.
 */
public class InformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate layouts, to start Glide requests and to start activities from every click
     * listener.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Keeps the caller's list reference itself, so entries the caller adds or removes later are
     * read here; the caller must notify the adapter for RecyclerView to rebind.
     */
    private List articles;
    /**
     * Built empty in the constructor and applied only to the first-picture request for URLs that
     * already start with "http".
     */
    private RequestOptions imageOptions;

    public InformationAdapter(List articles, Context context) {
        this.articles = articles;
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageOptions = new RequestOptions();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These numbers must match the values returned by getItemViewType: 0 search bar, 1
        // article, 2 cut-off text, 4 WeChat article. Type 3, or any other number, falls through to
        // the empty default row.
        if (viewType == 0)
            return new SearchViewViewHolder(inflater.inflate(R.layout.search_view_false, parent, false));
        else if (viewType == 1)
            return new ViewHolder(inflater.inflate(R.layout.article_item, parent, false));
        else if(viewType == 2)
            return new CutOffViewHolder(inflater.inflate(R.layout.cut_off_item, parent, false));
        else if (viewType == 4)
            return new WeChatViewHolder(inflater.inflate(R.layout.wechat_item, parent, false));
        else
            return new DefaultViewHolder(inflater.inflate(R.layout.default_item, parent ,false));
    }

    /**
     * Chooses the bind branch by holder class rather than view type. SearchViewViewHolder and
     * DefaultViewHolder have no branch here because they show no per-position data.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof InformationAdapter.ViewHolder) {

            // The cast holds because a ViewHolder is only created for type 1, and getItemViewType
            // returns 1 only for Article entries.
            final Article article = (Article) articles.get(position);

            ((ViewHolder) viewHolder).nameText.setText(article.getUser().getNickName());

            // Checks the role for null before comparing it with 3, since comparing a null boxed
            // role with an int would unbox it and throw. Role 3 shows the VIP badge and every
            // other value hides it.
            if (article.getUser().getRole() != null && article.getUser().getRole() == 3)
                    ((ViewHolder) viewHolder).vipImage.setVisibility(View.VISIBLE);
                else
                    ((ViewHolder) viewHolder).vipImage.setVisibility(View.GONE);

            // relative image paths are resolved against the image host
            if (article.getUser().getHeadImgUrl() != null && article.getUser().getHeadImgUrl().length() != 0) {
                // A URL that starts with "http" also covers "https" and is loaded as is. A
                // relative path such as "img/a.png" gets the host prefix first. An empty or null
                // path clears the view so a recycled avatar does not show through.
                if (article.getUser().getHeadImgUrl().startsWith("http"))
                    Glide.with(context).load(article.getUser().getHeadImgUrl()).into(((ViewHolder) viewHolder).avatarImage);
                else
                    Glide.with(context).load("http://cdn.example/" + article.getUser().getHeadImgUrl()).into(((ViewHolder) viewHolder).avatarImage);
            } else
                Glide.with(context).clear(((ViewHolder) viewHolder).avatarImage);

            // A non-null title is assumed. An empty title hides the title view so the digest moves
            // up, and a non-empty one turns it visible again after a recycled bind hid it.
            if (article.getTitle().length() != 0) {
                ((ViewHolder) viewHolder).titleText.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).titleText.setText(article.getTitle());
            } else
                ((ViewHolder) viewHolder).titleText.setVisibility(View.GONE);

            ((ViewHolder) viewHolder).digestText.setText(article.getDigest());

            // The paid, picture and video badges below each follow one boolean of the article and
            // set visibility in both branches, for recycling.
            if (article.isFree())
                ((ViewHolder) viewHolder).moneyImage.setVisibility(View.GONE);
            else
                ((ViewHolder) viewHolder).moneyImage.setVisibility(View.VISIBLE);

            if (!article.isContainPicture())
                ((ViewHolder) viewHolder).pictureImage.setVisibility(View.GONE);
            else
                ((ViewHolder) viewHolder).pictureImage.setVisibility(View.VISIBLE);

            if (!article.isContainVideo())
                ((ViewHolder) viewHolder).videoImage.setVisibility(View.GONE);
            else
                ((ViewHolder) viewHolder).videoImage.setVisibility(View.VISIBLE);

            // Only the first picture of the list is shown. An empty list hides the photo view.
            if (article.getPictures().size() != 0) {
                ((ViewHolder) viewHolder).photoImage.setVisibility(View.VISIBLE);
                // Only this http branch gets the shared options and the logging listener. Relative
                // paths take the same host prefix as the avatar.
                if (article.getPictures().get(0).startsWith("http"))
                    Glide.with(context).applyDefaultRequestOptions(imageOptions).load(article.getPictures().get(0)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false from both callbacks leaves Glide to finish the
                            // request its normal way, so the listener only adds a warning log on
                            // failure.
                            Log.w("TAG", "onLoadFailed: "+e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(((ViewHolder) viewHolder).photoImage);
                else
                    Glide.with(context).load("http://cdn.example/" + article.getPictures().get(0)).into(((ViewHolder) viewHolder).photoImage);
            } else
                ((ViewHolder) viewHolder).photoImage.setVisibility(View.GONE);

            // Hides all five labels before the switch turns on only as many as this article needs,
            // so labels from a previously bound article do not linger.
            for (TextView textView : ((ViewHolder) viewHolder).labelViews)
                textView.setVisibility(View.GONE);

            // The topic ids are copied into the holder's own list. The label listeners read that
            // list at click time instead of capturing this article, so a click uses the ids of
            // whatever article the holder last bound.
            List<Article.SpecialBean> special = article.getSpecial();
            // Clearing before refilling keeps the list from growing each time the holder is
            // rebound.
            if (((ViewHolder) viewHolder).specialIds.size() != 0)
                ((ViewHolder) viewHolder).specialIds.clear();

            for (Article.SpecialBean s:special) {
                ((ViewHolder) viewHolder).specialIds.add(s.getId());
            }

            ((ViewHolder) viewHolder).countLayout.setVisibility(View.GONE);
            ((ViewHolder) viewHolder).labelLayout.setVisibility(View.VISIBLE);

            // up to four labels are shown; with more, three labels and a "more" label that opens the article
            switch (special.size()) {

                // With no topics the whole label row is hidden. This matters for the count logic
                // below, which checks the same size.
                case 0:
                    ((ViewHolder) viewHolder).labelLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    ((ViewHolder) viewHolder).specialIds.add(special.get(0).getId());
                    ((ViewHolder) viewHolder).firstLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).firstLabel.setText(special.get(0).getTitle());
                    ((ViewHolder) viewHolder).firstLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the topic detail screen with the id at index 0 of the holder's
                            // list.
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    break;
                // Each case sets a listener only on the labels it shows. Labels left hidden keep
                // any older listener, but are gone and cannot be tapped.
                case 2:
                    ((ViewHolder) viewHolder).firstLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).firstLabel.setText(special.get(0).getTitle());
                    ((ViewHolder) viewHolder).secondLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).secondLabel.setText(special.get(1).getTitle());
                    ((ViewHolder) viewHolder).firstLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    ((ViewHolder) viewHolder).secondLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(1)));
                        }
                    });
                    break;
                case 3:
                    ((ViewHolder) viewHolder).firstLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).firstLabel.setText(special.get(0).getTitle());
                    ((ViewHolder) viewHolder).secondLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).secondLabel.setText(special.get(1).getTitle());
                    ((ViewHolder) viewHolder).thirdLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).thirdLabel.setText(special.get(2).getTitle());
                    ((ViewHolder) viewHolder).firstLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    ((ViewHolder) viewHolder).secondLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(1)));
                        }
                    });
                    ((ViewHolder) viewHolder).thirdLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(2)));
                        }
                    });
                    break;
                case 4:
                    ((ViewHolder) viewHolder).firstLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).firstLabel.setText(special.get(0).getTitle());
                    ((ViewHolder) viewHolder).secondLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).secondLabel.setText(special.get(1).getTitle());
                    ((ViewHolder) viewHolder).thirdLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).thirdLabel.setText(special.get(2).getTitle());
                    ((ViewHolder) viewHolder).fourthLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).fourthLabel.setText(special.get(3).getTitle());
                    ((ViewHolder) viewHolder).firstLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    ((ViewHolder) viewHolder).secondLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(1)));
                        }
                    });
                    ((ViewHolder) viewHolder).thirdLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(2)));
                        }
                    });
                    ((ViewHolder) viewHolder).fourthLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(3)));
                        }
                    });
                    break;
                // Five or more topics show the first three labels plus the "more" label. For
                // example six topics show labels 0 to 2, and "more" opens the article itself
                // rather than a topic.
                default:
                    ((ViewHolder) viewHolder).firstLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).firstLabel.setText(special.get(0).getTitle());
                    ((ViewHolder) viewHolder).secondLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).secondLabel.setText(special.get(1).getTitle());
                    ((ViewHolder) viewHolder).thirdLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).thirdLabel.setText(special.get(2).getTitle());
                    ((ViewHolder) viewHolder).moreLabel.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).firstLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    ((ViewHolder) viewHolder).secondLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(1)));
                        }
                    });
                    ((ViewHolder) viewHolder).thirdLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ViewHolder) viewHolder).specialIds.get(2)));
                        }
                    });
                    ((ViewHolder) viewHolder).moreLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Captures the final article of this bind instead of reading the list
                            // by position, passing its id and the author's nickname.
                            context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id", article.getId()).putExtra("NAME", article.getUser().getNickName()));
                        }
                    });
                    break;
            }

            // Each count has two views: one in the count row shown when there are no labels, and
            // one elsewhere in the row. A count of zero hides both of its layouts.
            if (article.getCommentsCount() == 0) {
                ((ViewHolder) viewHolder).commentCountLayout.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).commentsCountLayout.setVisibility(View.GONE);
            }

            else {
                // Example: 0 topics, 5 comments and 0 favorites show countLayout with only the
                // comment count. The same article with 2 topics keeps countLayout hidden and shows
                // the labels instead.
                if (special.size() == 0)
                    ((ViewHolder) viewHolder).countLayout.setVisibility(View.VISIBLE);

                ((ViewHolder) viewHolder).commentCountLayout.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).commentsCountLayout.setVisibility(View.VISIBLE);

                ((ViewHolder) viewHolder).commentsCountText.setText("" + article.getCommentsCount());
                ((ViewHolder) viewHolder).commentsCountText1.setText("" + article.getCommentsCount());
            }

            if (article.getFavoriteCount() == 0) {
                ((ViewHolder) viewHolder).favCountLayout.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).favoriteCountLayout.setVisibility(View.GONE);
            }
            else {
                // Same rule as for comments: the count row is shown only when the label row is
                // empty, and either a non-zero comment count or a non-zero favorite count is
                // enough to show it.
                if (special.size() == 0)
                    ((ViewHolder) viewHolder).countLayout.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).favCountLayout.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).favoriteCountLayout.setVisibility(View.VISIBLE);

                ((ViewHolder) viewHolder).favoriteCountText.setText("" + article.getFavoriteCount());
                ((ViewHolder) viewHolder).favoriteCountText1.setText("" + article.getFavoriteCount());
            }

            ((ViewHolder) viewHolder).timeText.setText(DateUtil.formatFeedTime(article.getPublishTime()));

            // A null hot comment hides the block. Otherwise it shows the commenter's nickname, the
            // text, and the favorite count followed by a fixed suffix.
            HotCommentBean comment = article.getHotComment();
            if (comment != null) {
                // Visibility is changed only when it differs, so a holder that already shows the
                // block is left untouched.
                if (((ViewHolder) viewHolder).hotCommentLayout.getVisibility() != View.VISIBLE)
                    ((ViewHolder) viewHolder).hotCommentLayout.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).hotNameText.setText(comment.getUser().getNickName());
                ((ViewHolder) viewHolder).hotContentText.setText(comment.getContent());
                ((ViewHolder) viewHolder).hotFavoritedCountText.setText(comment.getFavoritedCount()+"个赞");
            }
            else {
                if (((ViewHolder) viewHolder).hotCommentLayout.getVisibility() == View.VISIBLE)
                    ((ViewHolder) viewHolder).hotCommentLayout.setVisibility(View.GONE);
            }
        }

        else if (viewHolder instanceof CutOffViewHolder) {
            // Cut-off rows are type 2, which getItemViewType gives to any string other than
            // "search", so the check passes for every entry bound here.
            if (articles.get(position) instanceof String) {
                String text = (String) articles.get(position);
                ((CutOffViewHolder) viewHolder).cutOffText.setText(text);
            }
        }

        else if (viewHolder instanceof  WeChatViewHolder) {

            // Type 4 holders are only created for Articles whose type is 0, which makes this cast
            // hold.
            final Article article = (Article) articles.get(position);

            ((WeChatViewHolder) viewHolder).subscriptionNameText.setText(article.getSubscription().getWeChatName());

            // Unlike author avatars, the subscription avatar is loaded as given, with no host
            // prefix added to relative paths. An empty or null URL clears the view.
            if (article.getSubscription().getHeadImgUrl() != null && article.getSubscription().getHeadImgUrl().length() != 0)
                Glide.with(context).load(article.getSubscription().getHeadImgUrl()).into(((WeChatViewHolder) viewHolder).avatarImage);
            else
                Glide.with(context).clear(((WeChatViewHolder) viewHolder).avatarImage);

            ((WeChatViewHolder) viewHolder).titleText.setText(article.getTitle());

            ((WeChatViewHolder) viewHolder).timeText.setText(DateUtil.formatFeedTime(article.getPublishTime()));

        }
    }

    /**
     * Classifies each entry for onCreateViewHolder. "search" gives 0, any other string such as a
     * section title gives 2, an Article of type 0 gives 4, any other Article gives 1, and anything
     * else, such as an Integer, gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = articles.get(position);
        // The string check comes first, so a string can never reach the Article branch.
        if (object instanceof String) {
            if ("search".equals(object))
                return 0;
            else
                return 2;
        }
        else if (object instanceof Article) {
            Article article = (Article) object;
            if (article.getType() == 0)
                return 4;
            else
                return 1;
        }
        else
            return 3;
    }

    @Override
    public int getItemCount() {
        // Counts every entry of every kind, so search bars, cut-offs and unknown objects each take
        // up one row.
        return articles.size();
    }

    /**
     * Holds the search bar row. It binds no data, and its whole bar opens SearchActivity.
     */
    public class SearchViewViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout searchLayout;

        public SearchViewViewHolder(View itemView) {
            super(itemView);
            searchLayout = (LinearLayout) itemView.findViewById(R.id.ll_search);
            // The listener is set once here, since the row never changes with position.
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, SearchActivity.class));
                }
            });
        }
    }

    /**
     * Holds one article row. The listeners set in the constructor resolve their article from
     * getLayoutPosition() at click time, while onBindViewHolder refreshes the visible fields and
     * the topic ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * countLayout is the count row shown only without labels. commentCountLayout and
         * favCountLayout sit inside it, and commentsCountLayout and favoriteCountLayout hold the
         * second copy of each count.
         */
        private android.widget.LinearLayout commentCountLayout, commentsCountLayout, favCountLayout, favoriteCountLayout, countLayout, labelLayout;
        private TextView commentsCountText1, favoriteCountText1;
        private CircleImageView avatarImage;
        /**
         * Lists all five label views so onBindViewHolder can hide them in one loop before showing
         * the ones it needs.
         */
        private TextView[] labelViews;
        private ImageView vipImage;
        private TextView nameText, commentsCountText, favoriteCountText, firstLabel, secondLabel, thirdLabel, fourthLabel, moreLabel;
        private android.widget.TextView titleText, digestText, timeText;
        private com.rey.material.widget.ImageView moneyImage, videoImage, pictureImage;
        private RoundRectImageView photoImage;
        private RelativeLayout hotCommentLayout;
        private RoundRectImageView hotAvatarImage;
        private android.widget.TextView hotNameText, hotContentText, hotFavoritedCountText;
        /**
         * Topic ids of the last bound article, read by the label listeners when tapped. Index i
         * belongs to the label in position i.
         */
        private List<String> specialIds = new ArrayList<>();

        public ViewHolder(View itemView) {
            super(itemView);
            commentCountLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_comment_count);
            commentsCountLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_comments_count1);
            favCountLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_fav_count);
            favoriteCountLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_favorite_count1);
            countLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_count);
            labelLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_label);
            commentsCountText1 = (TextView) itemView.findViewById(R.id.tv_comments_count1);
            favoriteCountText1 = (TextView) itemView.findViewById(R.id.tv_favorite_count1);
            vipImage = (ImageView) itemView.findViewById(R.id.img_vip);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            timeText = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            titleText = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            digestText = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            moneyImage = (com.rey.material.widget.ImageView) itemView.findViewById(R.id.img_money);
            pictureImage = (com.rey.material.widget.ImageView) itemView.findViewById(R.id.img_picture);
            videoImage = (com.rey.material.widget.ImageView) itemView.findViewById(R.id.img_video);
            photoImage = (RoundRectImageView) itemView.findViewById(R.id.img_photo);
            firstLabel = (TextView) itemView.findViewById(R.id.tv_label0);
            secondLabel = (TextView) itemView.findViewById(R.id.tv_label1);
            thirdLabel = (TextView) itemView.findViewById(R.id.tv_label2);
            fourthLabel = (TextView) itemView.findViewById(R.id.tv_label3);
            moreLabel = (TextView) itemView.findViewById(R.id.tv_label_more);
            // The array order matches the label ids tv_label0 to tv_label3 followed by the "more"
            // label.
            labelViews = new TextView[]{firstLabel, secondLabel, thirdLabel, fourthLabel, moreLabel};
            commentsCountText = (TextView) itemView.findViewById(R.id.tv_comments_count);
            favoriteCountText = (TextView) itemView.findViewById(R.id.tv_favorite_count);
            hotCommentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hot_comment);
            hotAvatarImage = (RoundRectImageView) itemView.findViewById(R.id.img_comment_avatar);
            hotNameText = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_name);
            hotContentText = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_content);
            hotFavoritedCountText = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_favorited_count);

            // Compares the author id with the logged-in user's id held in
            // GoldenBallApplication.userInfo. The own id opens MyHomePageActivity and any other id
            // opens PersonalHomePageActivity, each with the author id as "id". The author id must
            // be non-null, since equals is called on it.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((Article) articles.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId()))
                        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", ((Article) articles.get(getLayoutPosition())).getUser().getId()));
                    else
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", ((Article) articles.get(getLayoutPosition())).getUser().getId()));
                }
            });

            // Same behavior as the name click, so that tapping either the avatar or the name leads
            // to the author's page.
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((Article) articles.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId()))
                        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", ((Article) articles.get(getLayoutPosition())).getUser().getId()));
                    else
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", ((Article) articles.get(getLayoutPosition())).getUser().getId()));
                }
            });

            // A tap on any part of the row not handled by a child's own listener opens the article
            // detail with its id and the author nickname as "NAME".
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id", ((Article) articles.get(getLayoutPosition())).getId()).putExtra("NAME", ((Article) articles.get(getLayoutPosition())).getUser().getNickName()));
                }
            });

            // Opens the same article detail as a row tap, but adds the "smooth" extra, which sets
            // this entry point apart from the plain row tap.
            hotCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("smooth", "smooth").putExtra("id", ((Article) articles.get(getLayoutPosition())).getId()).putExtra("NAME", ((Article) articles.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
        }
    }

    /**
     * Holds a cut-off row, which shows only the string entry's text. It has no click handling.
     */
    public class CutOffViewHolder extends RecyclerView.ViewHolder {

        private android.widget.TextView cutOffText;

        public CutOffViewHolder(View itemView) {
            super(itemView);
            cutOffText = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Holds a WeChat article row. It shows the subscription name, avatar, title and time, and a
     * tap opens the article URL.
     */
    public class WeChatViewHolder extends RecyclerView.ViewHolder {

        private com.rey.material.widget.TextView subscriptionNameText;
        private RoundRectImageView avatarImage;
        private android.widget.TextView timeText, titleText;

        public WeChatViewHolder(View itemView) {
            super(itemView);
            subscriptionNameText = (com.rey.material.widget.TextView) itemView.findViewById(R.id.tv_name);
            avatarImage = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            timeText = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            titleText = (android.widget.TextView) itemView.findViewById(R.id.tv_title);

            // Passes the article's URL and title to ContentActivity, looked up at
            // getLayoutPosition() when tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ContentActivity.class).putExtra("url", ((Article) articles.get(getLayoutPosition())).getUrl()).putExtra("title", ((Article) articles.get(getLayoutPosition())).getTitle()));
                }
            });
        }
    }

    /**
     * An empty row for entries that are neither strings nor Articles, so unexpected list contents
     * still get a holder instead of failing in onCreateViewHolder.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {

        public DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }

}
