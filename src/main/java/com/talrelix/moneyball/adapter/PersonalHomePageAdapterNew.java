/*
 * Feeds a RecyclerView on a user's home page from one mixed list, where each element's runtime
 * type decides its row. Strings become section titles, a "more" row or a private notice. Integer
 * values become a subscribed-album count row, Album objects become album cards, and Article
 * objects become feed cards with or without a title. getItemViewType maps each element to a view
 * type number, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills the holder after testing its class. Holders look up their item by layout position when
 * tapped, then open detail, album, video or image-viewer screens. Image paths that do not start
 * with http get the image host prefixed before loading.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.SubAlbumActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.activity.VideoPlayActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.UserInfo;
import com.talrelix.moneyball.view.NineGridView;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.load.DataSource;
import unnamed.DateUtil;
import unnamed.DeviceUtils;
import unnamed.DimensionUtil;
import com.bumptech.glide.load.engine.GlideException;
import unnamed.ImageGridAdapter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import unnamed.PlaceholderUtil;
import com.bumptech.glide.request.RequestListener;
import unnamed.ScreenUtil;
import com.bumptech.glide.request.target.Target;

/**
 * Every nested holder is an inner, non-static class, so its click listeners can read items,
 * context, userId, imageWatcherHelper and moreClickListener of this adapter directly.
 */
public class PersonalHomePageAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed list of String, Integer, Album and Article elements. getItemViewType dispatches on the
     * runtime class, and any other type falls through to view type 1. The constructor stores the
     * caller's list itself, not a copy, so later outside changes show up on the next bind.
     */
    private List items;
    /**
     * Created once from context in the constructor and reused for every inflated row.
     */
    private LayoutInflater inflater;
    private Context context;

    /**
     * All three option sets turn off both the memory cache and the disk cache, so each load goes
     * back to the source. They differ only in the placeholder drawable shown while loading.
     * articleOptions is used for the titled card's cover picture.
     */
    private final RequestOptions avatarOptions;
    private final RequestOptions errorOptions;
    private RequestOptions articleOptions;

    /**
     * Taken once from DeviceUtils.getInstance() and only handed on to each ImageGridAdapter built
     * for picture rows.
     */
    private DeviceUtils imageLoader;
    /**
     * Null until setMoreClickListener is called. MoreViewHolder checks it at tap time, so a
     * listener set after rows were created still receives clicks.
     */
    private OnMoreClickListener moreClickListener;
    /**
     * Sent as the userId extra when a PrivateFalseViewHolder row opens SubAlbumActivity.
     */
    private String userId;
    private ImageWatcherHelper imageWatcherHelper;//图片查看器
    /**
     * Chooses between the two pronoun forms of the subscribed-album caption in both private rows.
     */
    private boolean isMale;

    /**
     * A null dataList is replaced with an empty CopyOnWriteArrayList, so getItemCount returns 0
     * instead of throwing. context must be non-null, because LayoutInflater.from uses it at once,
     * and later every Glide load, dp conversion and startActivity call depends on it.
     */
    public PersonalHomePageAdapterNew(List dataList, Context context, ImageWatcherHelper imageWatcherHelper,String userId,boolean isMale) {
        super();
        if (dataList == null) {
            dataList = new CopyOnWriteArrayList();
        }
        this.isMale = isMale;
        this.userId = userId;
        this.items = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The chained calls' return values are discarded. The settings still take hold because
        // Glide's RequestOptions changes itself in place while it is unlocked.
        avatarOptions = new RequestOptions();
        avatarOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        avatarOptions.placeholder(R.mipmap.avatar_place_holder);
        errorOptions = new RequestOptions();
        errorOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        errorOptions.placeholder(R.mipmap.error_picture);
        articleOptions = new RequestOptions();
        articleOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        articleOptions.placeholder(R.mipmap.article_place_holder);
        imageLoader = DeviceUtils.getInstance();

        this.imageWatcherHelper=imageWatcherHelper;
    }

    /**
     * The numbers here must match what getItemViewType returns: 0 title, 1 more, 3 album, 5 titled
     * article, 6 untitled article, 7 private notice, 8 subscribed-album count. Type 2 builds
     * ArticleViewHolder on the article_item layout. The case order inside the switch has no
     * effect.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new TitleViewHolder(inflater.inflate(R.layout.personal_title_item, parent, false));
                break;
            case 1:
                holder = new MoreViewHolder(inflater.inflate(R.layout.personal_more_item, parent, false));
                break;
            case 3:
                holder = new AlbumViewHolder(inflater.inflate(R.layout.personal_manager_album_item, parent, false));
                break;
            case 2:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.article_item, parent, false));
                break;
            case 5:
                holder = new HasTitleViewHolder(inflater.inflate(R.layout.article_item_new_has_title, parent, false));
                break;
            case 6:
                holder = new NoTitleViewHolder(inflater.inflate(R.layout.article_item_new_no_title, parent, false));
                break;
            case 7:
                holder = new PrivateTrueViewHolder(inflater.inflate(R.layout.personal_private_true_item, parent, false));
                break;
            case 8:
                holder = new PrivateFalseViewHolder(inflater.inflate(R.layout.personal_private_false_item, parent, false));
                break;
            default:
                // The fallback inflates cut_off_item but wraps it in MoreViewHolder. That layout
                // therefore needs a tv_text view, because the holder's constructor attaches a
                // click listener to it.
                holder = new MoreViewHolder(inflater.inflate(R.layout.cut_off_item, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Dispatches on the holder's class, not on the view type. Each branch casts
     * items.get(position) to the type its holder implies, so getItemViewType and the list contents
     * must agree, or a ClassCastException follows. Branches set both states of every visibility
     * they touch, because holders are recycled across rows of the same type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Title rows show the element's string form. Concatenating with "" turns a null element
        // into the text null instead of throwing.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).text.setText(items.get(position) + "");
        } else if (holder instanceof AlbumViewHolder) {
            // Album card: cover, title, description, then subscriber and article counts followed
            // by their fixed caption words.
            Album album= (Album) items.get(position);
            // A null or empty cover path clears the target through Glide. This cancels any load
            // still pending for the recycled view and removes the previous album's picture.
            if(album.getImgSrc()==null||album.getImgSrc().length()==0){
                Glide.with(context).clear(((AlbumViewHolder) holder).avatarImage);
            }else {
                // Absolute URLs are loaded as given; anything else counts as a path on the image
                // host. For example, a stored value covers/a.jpg is loaded as the host prefix
                // followed by covers/a.jpg.
                if(album.getImgSrc().startsWith("http"))
                    Glide.with(context).applyDefaultRequestOptions(avatarOptions).load(album.getImgSrc()).into(((AlbumViewHolder) holder).avatarImage);
                else
                    Glide.with(context).applyDefaultRequestOptions(avatarOptions).load("http://image.cdn.example/"+album.getImgSrc()).into(((AlbumViewHolder) holder).avatarImage);

            }
            ((AlbumViewHolder) holder).nameText.setText(album.getTitle()+"");
            // A null description becomes empty text, so a recycled row never keeps the previous
            // album's description.
            if(album.getDesc()!=null){
                ((AlbumViewHolder) holder).titleText.setText(album.getDesc());
            }else {
                ((AlbumViewHolder) holder).titleText.setText("");
            }
            ((AlbumViewHolder) holder).attentionText.setText(album.getAttentionNum()+" 人订阅");
            ((AlbumViewHolder) holder).articleCountText.setText(album.getArticleNum()+" 篇收录");
        } else if (holder instanceof ArticleViewHolder) {
            // Binds the article_item layout used by view type 2. hotCommentLayout is always hidden
            // here, while the hot and the plain count views both receive the same comment and
            // favourite numbers.
            Article article = (Article) items.get(position);
            ((ArticleViewHolder) holder).hotCommentLayout.setVisibility(View.GONE);
            ((ArticleViewHolder) holder).nameText.setText(article.getName());
            // getHeadImgUrl() is called without a null check, so articles reaching this branch
            // must carry a non-null avatar string. An empty one leaves whatever image the recycled
            // view already showed.
            if(article.getHeadImgUrl().length()!=0){
                if(article.getHeadImgUrl().startsWith("http"))
                    Glide.with(context).applyDefaultRequestOptions(avatarOptions).load(article.getHeadImgUrl()).into(((ArticleViewHolder) holder).avatarImage);
                else
                    Glide.with(context).applyDefaultRequestOptions(avatarOptions).load("http://image.cdn.example/"+article.getHeadImgUrl()).into(((ArticleViewHolder) holder).avatarImage);
            }
            ((ArticleViewHolder) holder).hotCommentsCountText.setText(article.getCommentsCount()+"");
            ((ArticleViewHolder) holder).hotFavoriteCountText.setText(article.getFavoriteCount()+"");
            ((ArticleViewHolder) holder).commentsCountText.setText(article.getCommentsCount()+"");
            ((ArticleViewHolder) holder).favoriteCountText.setText(article.getFavoriteCount()+"");
            ((ArticleViewHolder) holder).titleText.setText(article.getTitle());
            ((ArticleViewHolder) holder).contentText.setText(article.getDigest());
            // Free articles hide the paid marker. This toggle and the two after it each set both
            // states, so no stale visibility survives recycling.
            if (article.isFree()) {
                ((ArticleViewHolder) holder).moneyImage.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).moneyImage.setVisibility(View.VISIBLE);
            }
            // pictureImage and videoImage only flag what the article contains. They do not depend
            // on whether photoImage below shows a thumbnail.
            if (!article.isContainPicture()) {
                ((ArticleViewHolder) holder).pictureImage.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).pictureImage.setVisibility(View.VISIBLE);
            }
            if (!article.isContainVideo()) {
                ((ArticleViewHolder) holder).videoImage.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).videoImage.setVisibility(View.VISIBLE);
            }
            // Only the first picture becomes photoImage. This check uses contains("http") rather
            // than startsWith, and the relative-path load uses Glide's defaults instead of
            // avatarOptions.
            if(article.getPictures().size()!=0){
                ((ArticleViewHolder) holder).photoImage.setVisibility(View.VISIBLE);
                if(article.getPictures().get(0).contains("http"))
                    Glide.with(context).applyDefaultRequestOptions(avatarOptions).load(article.getPictures().get(0)).into(((ArticleViewHolder) holder).photoImage);
                else
                    Glide.with(context).load("http://image.cdn.example/"+article.getPictures().get(0)).into(((ArticleViewHolder) holder).photoImage);
            }else {
                ((ArticleViewHolder) holder).photoImage.setVisibility(View.GONE);
            }
            // All five labels are hidden first, so the switch below only has to reveal the ones it
            // needs. Without this, a recycled row could keep labels left over from an article with
            // more specials.
            for (TextView textView : ((ArticleViewHolder) holder).labels) {
                textView.setVisibility(View.GONE);
            }
            // getSpecial() must return a non-null list, since it is iterated and sized directly.
            List<Article.SpecialBean> special = article.getSpecial();
            ((ArticleViewHolder) holder).specialIds.clear();
            // specialIds is rebuilt on every bind, and the label listeners read it when tapped. A
            // tap therefore resolves to the ids of the article currently bound to this holder.
            for(Article.SpecialBean bean:special){
                ((ArticleViewHolder) holder).specialIds.add(bean.getId());
            }
            ((ArticleViewHolder) holder).countLayout.setVisibility(View.GONE);
            // The label count follows special.size(). Zero shows countLayout instead of labels, 1
            // to 4 show that many labels, and 5 or more show three labels plus labelMore. For
            // example, an article in six specials shows the first three titles and an overflow
            // label that opens the article itself, not a special.
            switch (special.size()){
                case 0:
                    ((ArticleViewHolder) holder).countLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ((ArticleViewHolder) holder).label0.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0.setText(special.get(0).getTitle());
                    ((ArticleViewHolder) holder).label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens ThematicDetailsActivity with the special's id under the extra
                            // key id. The same pattern repeats for every label index below.
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    ((ArticleViewHolder) holder).label0.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0.setText(special.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1.setText(special.get(1).getTitle());
                    ((ArticleViewHolder) holder).label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    break;
                case 3:
                    ((ArticleViewHolder) holder).label0.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0.setText(special.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1.setText(special.get(1).getTitle());
                    ((ArticleViewHolder) holder).label2.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label2.setText(special.get(2).getTitle());
                    ((ArticleViewHolder) holder).label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((ArticleViewHolder) holder).label2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id",((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    break;
                case 4:
                    ((ArticleViewHolder) holder).label0.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0.setText(special.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1.setText(special.get(1).getTitle());
                    ((ArticleViewHolder) holder).label2.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label2.setText(special.get(2).getTitle());
                    ((ArticleViewHolder) holder).label3.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label3.setText(special.get(3).getTitle());
                    ((ArticleViewHolder) holder).label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((ArticleViewHolder) holder).label2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id",((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    ((ArticleViewHolder) holder).label3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id",((ArticleViewHolder) holder).specialIds.get(3)));
                        }
                    });
                    break;
                default:
                    ((ArticleViewHolder) holder).label0.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0.setText(special.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1.setText(special.get(1).getTitle());
                    ((ArticleViewHolder) holder).label2.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label2.setText(special.get(2).getTitle());
                    ((ArticleViewHolder) holder).labelMore.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((ArticleViewHolder) holder).label2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    ((ArticleViewHolder) holder).labelMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // labelMore opens ArticleDetailActivity with the article id and the
                            // author's nickname under NAME. It relies on the article captured from
                            // this bind having a non-null user.
                            context.startActivity(new Intent(context, ArticleDetailActivity.class)
                                    .putExtra("id", article.getId())
                                    .putExtra("NAME", article.getUser().getNickName()));
                        }
                    });
                    break;
            }

            ((ArticleViewHolder) holder).timeText.setText(DateUtil.formatFeedTime(article.getPublishTime()));

        } else if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).label.setText(items.get(position) + "");
        } else if (holder instanceof PrivateFalseViewHolder) {
            ((PrivateFalseViewHolder) holder).attentionSpecialCountText.setText(items.get(position) + "");
            ((PrivateFalseViewHolder) holder).contentText.setText(isMale ? "他订阅的专辑" : "她订阅的专辑");
        } else if (holder instanceof PrivateTrueViewHolder) {
            ((PrivateTrueViewHolder) holder).contentText.setText(isMale ? "他订阅的专辑" : "她订阅的专辑");
        } else if (holder instanceof HasTitleViewHolder) {
            // Binds the titled card, view type 5. Compared with the article_item branch, zero
            // counts hide their whole layout, and only two special labels plus an overflow label
            // exist.
            final Article article = (Article) items.get(position);
            ((HasTitleViewHolder) holder).nameText.setText(article.getName());
            // Role 3 shows the vip badge. A null role hides vipImage.
            if(article.getUser().getRole()!=null){
                if(article.getUser().getRole()==3)
                    ((HasTitleViewHolder) holder).vipImage.setVisibility(View.VISIBLE);
                else
                    ((HasTitleViewHolder) holder).vipImage.setVisibility(View.GONE);
            }else {
                ((HasTitleViewHolder) holder).vipImage.setVisibility(View.GONE);
            }
            // A null or empty avatar path loads the placeholder resource directly, so a recycled
            // row never keeps another author's avatar.
            if(article.getHeadImgUrl()==null||article.getHeadImgUrl().length()==0)
                Glide.with(context).load(R.mipmap.avatar_place_holder).into(((HasTitleViewHolder) holder).avatarImage);
            else if(article.getHeadImgUrl().startsWith("http"))
                Glide.with(context).applyDefaultRequestOptions(avatarOptions).load(article.getHeadImgUrl()).into(((HasTitleViewHolder) holder).avatarImage);
            else
                Glide.with(context).applyDefaultRequestOptions(avatarOptions).load("http://image.cdn.example/"+article.getHeadImgUrl()).into(((HasTitleViewHolder) holder).avatarImage);
            ((HasTitleViewHolder) holder).titleText.setText(article.getTitle());
            // The cover is the first picture when there is one. Otherwise it is whatever drawable
            // PlaceholderUtil.randomPlaceholder() returns, so rows without pictures still show an
            // image.
            if(article.getPictures().size()!=0){
                //如果图片位置的url包含http格式为完全url地址，直接调用此地址
                if(article.getPictures().get(0).startsWith("http"))
                    Glide.with(context).applyDefaultRequestOptions(articleOptions).load(article.getPictures().get(0)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Only logs the failure. Returning false hands the failure back to
                            // Glide's normal handling, so the target still shows its placeholder.
                            Log.w("TAG", "onLoadFailed: "+e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable on pictureImage
                            // as usual.
                            return false;
                        }
                    }).into(((HasTitleViewHolder) holder).pictureImage);
                else
                    Glide.with(context).applyDefaultRequestOptions(articleOptions).load("http://image.cdn.example/"+article.getPictures().get(0)).into(((HasTitleViewHolder) holder).pictureImage);
            }else {
                Glide.with(context).load(PlaceholderUtil.randomPlaceholder()).into(((HasTitleViewHolder) holder).pictureImage);
            }
            // A zero count hides the whole count layout rather than showing 0. Both branches set
            // visibility because holders are recycled.
            if(article.getCommentsCount()==0){
                ((HasTitleViewHolder) holder).commentsLayout.setVisibility(View.GONE);
            }else {
                ((HasTitleViewHolder) holder).commentsLayout.setVisibility(View.VISIBLE);
                ((HasTitleViewHolder) holder).commentsCountText.setText(article.getCommentsCount()+"");
            }
            if(article.getFavoriteCount()==0){
                ((HasTitleViewHolder) holder).favoriteLayout.setVisibility(View.GONE);
            }else {
                ((HasTitleViewHolder) holder).favoriteLayout.setVisibility(View.VISIBLE);
                ((HasTitleViewHolder) holder).favoriteCountText.setText(article.getFavoriteCount()+"");
            }
            ((HasTitleViewHolder) holder).timeText.setText(DateUtil.formatFeedTime(article.getPublishTime()));
            // All three labels start hidden. labelLayout and label1 are then switched back on
            // before the switch, so cases 0 and 1 can hide exactly what they do not use.
            for (TextView textView : ((HasTitleViewHolder) holder).labels) {
                textView.setVisibility(View.GONE);
            }
            List<Article.SpecialBean> special = article.getSpecial();
            // Same per-bind reset as in the article_item branch: the label listeners look up
            // specialIds only when tapped.
            if(((HasTitleViewHolder) holder).specialIds.size() != 0)
                ((HasTitleViewHolder) holder).specialIds.clear();
            for(Article.SpecialBean bean:special){
                ((HasTitleViewHolder) holder).specialIds.add(bean.getId());
            }
            ((HasTitleViewHolder) holder).labelLayout.setVisibility(View.VISIBLE);
            ((HasTitleViewHolder) holder).label1.setVisibility(View.VISIBLE);
            // Zero specials hide the label row. One special shows label0, two show label0 and
            // label1 and hide labelMore, and three or more show two labels plus labelMore.
            switch (special.size()){
                case 0:
                    ((HasTitleViewHolder) holder).labelLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    ((HasTitleViewHolder) holder).label1.setVisibility(View.GONE);
                    ((HasTitleViewHolder) holder).specialIds.add(special.get(0).getId());
                    ((HasTitleViewHolder) holder).label0.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label0.setText(special.get(0).getTitle());
                    ((HasTitleViewHolder) holder).label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((HasTitleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    ((HasTitleViewHolder) holder).labelMore.setVisibility(View.GONE);
                    ((HasTitleViewHolder) holder).label0.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label0.setText(special.get(0).getTitle());
                    ((HasTitleViewHolder) holder).label1.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label1.setText(special.get(1).getTitle());
                    ((HasTitleViewHolder) holder).label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((HasTitleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((HasTitleViewHolder) holder).label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((HasTitleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    break;
                default:
                    ((HasTitleViewHolder) holder).label0.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label0.setText(special.get(0).getTitle());
                    ((HasTitleViewHolder) holder).label1.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label1.setText(special.get(1).getTitle());
                    ((HasTitleViewHolder) holder).labelMore.setVisibility(View.VISIBLE);
                    // With exactly three specials, one is left out, so the text is 1+. Any larger
                    // count gets 2+, so five specials still display 2+.
                    if (special.size() != 3)
                        ((HasTitleViewHolder) holder).labelMore.setText("2+");
                    else
                        ((HasTitleViewHolder) holder).labelMore.setText("1+");
                    ((HasTitleViewHolder) holder).label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((HasTitleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((HasTitleViewHolder) holder).label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id",((HasTitleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((HasTitleViewHolder) holder).labelMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This overflow tap opens the article detail with the extra smooth set
                            // to smooth, together with the id and the author's nickname.
                            context.startActivity(new Intent(context, ArticleDetailActivity.class)
                                    .putExtra("id",article.getId()).putExtra("smooth","smooth")
                                    .putExtra("NAME", article.getUser().getNickName()));
                        }
                    });
                    break;
            }
            // Screen width in pixels is read once at bind time and captured for the posted check
            // below.
            final int screeWidth = ScreenUtil.getScreenWidth(context);
            ((HasTitleViewHolder) holder).labelLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            //测量第一个标签的宽度
                            ((HasTitleViewHolder) holder).label0Width = ((HasTitleViewHolder) holder).label0.getWidth();
                            ((HasTitleViewHolder) holder).label1Width = ((HasTitleViewHolder) holder).label1.getWidth();
                            ((HasTitleViewHolder) holder).labelMoreWidth = ((HasTitleViewHolder) holder).labelMore.getWidth();
                            // The check runs through post after layout, when getWidth() returns
                            // measured sizes; at bind time they could still be 0. If the three
                            // label widths exceed the screen width minus 100dp, label1 is dropped
                            // and labelMore shows 1+. For example, on a 1080px screen where
                            // dp2px(context, 100) returns 300, the limit is 780; widths 300, 320
                            // and 200 sum to 820, so label1 is hidden.
                            if (((HasTitleViewHolder) holder).label0Width + ((HasTitleViewHolder) holder).label1Width + ((HasTitleViewHolder) holder).labelMoreWidth > screeWidth - ScreenUtil.dp2px(context, 100)) {
                                ((HasTitleViewHolder) holder).label1.setVisibility(View.GONE);
                                ((HasTitleViewHolder) holder).labelMore.setVisibility(View.VISIBLE);
                                ((HasTitleViewHolder) holder).labelMore.setText("1+");
                                ((HasTitleViewHolder) holder).labelMore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        context.startActivity(new Intent(context, ArticleDetailActivity.class)
                                                .putExtra("id", article.getId()).putExtra("smooth", "smooth")
                                                .putExtra("NAME", article.getUser().getNickName()));
                                    }
                                });
                            }
                        }
                    }
            );
        } else if (holder instanceof NoTitleViewHolder) {
            // Binds the untitled card, view type 6. Digest, counts and time come first, then one
            // of three media layouts: a grid for several pictures, one sized picture, or a video
            // frame with a play icon.
            final Article article = (Article) items.get(position);
            ((NoTitleViewHolder) holder).nameText.setText(article.getName());
            if(article.getUser().getRole()!=null){
                if(article.getUser().getRole()==3)
                    ((NoTitleViewHolder) holder).vipImage.setVisibility(View.VISIBLE);
                else
                    ((NoTitleViewHolder) holder).vipImage.setVisibility(View.GONE);
            }else {
                ((NoTitleViewHolder) holder).vipImage.setVisibility(View.GONE);
            }
            // Unlike the titled branch, these avatar loads use no RequestOptions, and the empty case
            // loads background_temp.
            if(article.getHeadImgUrl()==null||article.getHeadImgUrl().length()==0)
                Glide.with(context).load(R.mipmap.background_temp).into(((NoTitleViewHolder) holder).avatarImage);
            else if(article.getHeadImgUrl().startsWith("http"))
                Glide.with(context).load(article.getHeadImgUrl()).into(((NoTitleViewHolder) holder).avatarImage);
            else
                Glide.with(context).load("http://image.cdn.example/"+article.getHeadImgUrl()).into(((NoTitleViewHolder) holder).avatarImage);
            if(article.getUser().getRole()!=null){
                if(article.getUser().getRole()==3)
                    ((NoTitleViewHolder) holder).vipImage.setVisibility(View.VISIBLE);
                else
                    ((NoTitleViewHolder) holder).vipImage.setVisibility(View.GONE);
            }
            // getDigest() must be non-null. An empty digest hides the text view, so the card shows
            // only the author, media and counts.
            if (article.getDigest().length() != 0) {
                ((NoTitleViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).contentText.setText(article.getDigest());
            } else {//digest内容为空时隐藏textview
                ((NoTitleViewHolder) holder).contentText.setVisibility(View.GONE);
            }

            // As in the titled card, zero counts hide their layouts instead of showing 0.
            if(article.getCommentsCount()==0){
                ((NoTitleViewHolder) holder).commentsLayout.setVisibility(View.GONE);
            }else {
                ((NoTitleViewHolder) holder).commentsLayout.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).commentsCountText.setText(article.getCommentsCount()+"");
            }
            if(article.getFavoriteCount()==0){
                ((NoTitleViewHolder) holder).favoriteLayout.setVisibility(View.GONE);
            }else {
                ((NoTitleViewHolder) holder).favoriteLayout.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).favoriteCountText.setText(article.getFavoriteCount()+"");
            }
            ((NoTitleViewHolder) holder).timeText.setText(DateUtil.formatFeedTime(article.getPublishTime()));
            // With more than one picture, the grid shows them and the single-media container is
            // hidden. The grid gets a new ImageGridAdapter built from this article's picture list
            // on every bind.
            if(article.getPictures().size()>1){
                ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).imageContainer.setVisibility(View.GONE);
                ((NoTitleViewHolder) holder).imageGrid.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                    @Override
                    public void onImageClick(int position, View view1) {
                        // On a tap, the full picture list becomes Uris, with relative paths
                        // prefixed by the image host. The viewer opens on the tapped cell. Here
                        // position is the cell index passed by NineGridView; it shadows the
                        // adapter position.
                        List<Uri> imageList=new ArrayList<>();
                        for(String pictures:article.getPictures()){
                            if(pictures.startsWith("http"))
                                imageList.add(Uri.parse(pictures));
                            else
                                imageList.add(Uri.parse("http://image.cdn.example/"+pictures));
                        }
                        imageWatcherHelper.show(((NoTitleViewHolder) holder).imageGrid.getImageViews().get(position),((NoTitleViewHolder) holder).imageGrid.getImageViews(),imageList);
                    }
                });
                ((NoTitleViewHolder) holder).imageGrid.setAdapter(new ImageGridAdapter(context,avatarOptions,imageLoader,article.getPictures()));
            }else if(article.getPictures().size()==1&& !article.isContainQiNiuVideo()){
                // Exactly one picture and no video. A ratio up to 1 keeps the height at 175dp and
                // scales the width, left-aligned. A ratio above 1 keeps the width at 175dp and
                // divides the height, centred. A ratio of 0 gives a 175dp square.
                if(article.getSingleImageRatio()<=1){
                    ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.GONE);
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    ((NoTitleViewHolder) holder).imageContainer.setVisibility(View.VISIBLE);
                    // A new image view is made on each bind after the container was emptied above.
                    // A recycled holder still holds the previous article's views, and without the
                    // clear they would pile up.
                    RoundRectImageView imageView = new RoundRectImageView(context);
                    // CENTER_CROP fills the box computed below by cropping the picture rather than
                    // distorting it.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The query string asks the image service for a reduced thumbnail instead of
                    // the full picture. Relative picture paths get the image host prefixed.
                    Glide.with(context).load((article.getPictures().get(0).startsWith("http")?"":"http://image.cdn.example/")+article.getPictures().get(0)+"?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim").into(imageView);
                    RelativeLayout.LayoutParams params;
                    // Worked numbers, if dp2px(context, 175) returns 525: ratio 0 gives 525 by
                    // 525, and ratio 0.75 gives a width of (int) 393.75 = 393 with a height of
                    // 525.
                    if(article.getSingleImageRatio()==0){
                        params=new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), ScreenUtil.dp2px(context, 175));
                    }else {
                        params=new RelativeLayout.LayoutParams((int)(ScreenUtil.dp2px(context, 175)*article.getSingleImageRatio()), ScreenUtil.dp2px(context, 175));
                    }
                    ((NoTitleViewHolder) holder).imageGrid.setAdapter(new ImageGridAdapter(context,avatarOptions,imageLoader,article.getPictures()));
                    // Narrow pictures stay flush left. setMargins takes raw pixels, not dp, so the
                    // 10px gap looks smaller on dense screens.
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(0,10,0,10);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView,params);
                }else if(article.getSingleImageRatio()>1){
                    ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.GONE);
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    ((NoTitleViewHolder) holder).imageContainer.setVisibility(View.VISIBLE);

                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(context).load((article.getPictures().get(0).startsWith("http")?"":"http://image.cdn.example/")+article.getPictures().get(0)+"?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim").into(imageView);
                    // If dp2px(context, 175) returns 525, ratio 2 gives a width of 525 and a
                    // height of (int) 262.5 = 262.
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), (int) (ScreenUtil.dp2px(context, 175)/article.getSingleImageRatio()));
                    ((NoTitleViewHolder) holder).imageGrid.setAdapter(new ImageGridAdapter(context,avatarOptions,imageLoader,article.getPictures()));
                    // Wide pictures are centred horizontally instead of aligned left.
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.setMargins(0,10,0,10);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView,params);
                }
            }else{
                ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.GONE);
            }
            // The video block runs after the picture block and overrides it. It hides the grid and
            // rebuilds the container even when pictures were present, so a video takes precedence
            // over pictures.
            if(article.isContainQiNiuVideo()){
                ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.GONE);
                ((NoTitleViewHolder) holder).imageContainer.setVisibility(View.VISIBLE);
                // Frame sizing mirrors the picture rules: ratio 0 gives a 175dp square, up to 1
                // scales the width, and above 1 scales the height. FIT_XY stretches the frame to
                // fill that box instead of cropping it.
                if(article.getSingleVideoRatio()==0){
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The frame is loaded from the video URL with a query suffix appended. No host
                    // prefix is added here, so getSingleQiNiuVideoUrl() must already be a full
                    // URL.
                    Glide.with(context).load(article.getSingleQiNiuVideoUrl()+"?vframe/jpg/offset/0").into(imageView);
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), ScreenUtil.dp2px(context, 175));
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(0,10,0,10);

                    // A 35dp play icon is added after the frame, so it is drawn on top of it and
                    // centred in the container. The frame stays child 0, which the container's
                    // click handler relies on.
                    com.rey.material.widget.ImageView playImage = new com.rey.material.widget.ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context).load(R.mipmap.play_video).into(playImage);
                    RelativeLayout.LayoutParams playParams=new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35), ScreenUtil.dp2px(context, 35));
                    playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView,params);
                    ((NoTitleViewHolder) holder).imageContainer.addView(playImage,playParams);
                }else if(article.getSingleVideoRatio()<=1) {
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context).load(article.getSingleQiNiuVideoUrl()+"?vframe/jpg/offset/0").into(imageView);
                    // If dp2px(context, 175) returns 525, ratio 0.5 gives a box 262 wide by 525
                    // high.
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int) (ScreenUtil.dp2px(context, 175)*article.getSingleVideoRatio()), ScreenUtil.dp2px(context, 175));
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(0,10,0,10);

                    com.rey.material.widget.ImageView playImage = new com.rey.material.widget.ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context).load(R.mipmap.play_video).into(playImage);
                    RelativeLayout.LayoutParams playParams=new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35), ScreenUtil.dp2px(context, 35));
                    playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView,params);
                    ((NoTitleViewHolder) holder).imageContainer.addView(playImage,playParams);
                }else if(article.getSingleVideoRatio()>1) {
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context).load(article.getSingleQiNiuVideoUrl()+"?vframe/jpg/offset/0").into(imageView);
                    // If dp2px(context, 175) returns 525, ratio 1.5 gives a box 525 wide by 350
                    // high.
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), (int)(ScreenUtil.dp2px(context, 175)/article.getSingleVideoRatio()));
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.setMargins(0,10,0,10);

                    com.rey.material.widget.ImageView playImage = new com.rey.material.widget.ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context).load(R.mipmap.play_video).into(playImage);
                    RelativeLayout.LayoutParams playParams=new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35), ScreenUtil.dp2px(context, 35));
                    playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView,params);
                    ((NoTitleViewHolder) holder).imageContainer.addView(playImage,playParams);
                }
            }
        }
    }

    /**
     * Strings are matched by substring in this order, so a string containing 全部专辑 becomes a more
     * row even if it also contains private. Articles split on title length, which requires a
     * non-null title: empty goes to the untitled card (6), anything else to the titled card (5).
     * Integers map to 8; any other type falls back to 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            String text = (String) items.get(position);
            if (text.contains("全部专辑")) {
                return 1;
            } else if (text.contains("private")) {
                return 7;
            } else {
                return 0;
            }
        } else if (items.get(position) instanceof Album) {
            return 3;
        } else if (items.get(position) instanceof Article) {
            if (((Article) items.get(position)).getTitle().length() == 0)
                return 6;
            else
                return 5;
        }else if(items.get(position) instanceof Integer){
            return 8;
        } else {
            return 1;
        }
    }

    /**
     * Each element is one row, section strings and Integer counts included.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Passing null turns off the more row's tap action, since MoreViewHolder skips a null
     * listener.
     */
    public void setMoreClickListener(final OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    /**
     * A single callback shared by every more row. It receives no position, so all more rows
     * trigger the same action.
     */
    public interface OnMoreClickListener {
        void onMoreClick();
    }

    /**
     * Album card holder. A tap anywhere on the row opens ThematicDetailsActivity with the album's
     * id.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        private RoundRectImageView avatarImage;
        private android.widget.TextView nameText, titleText, attentionText, articleCountText;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            avatarImage = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            nameText = (android.widget.TextView) itemView.findViewById(R.id.tv_name);
            titleText = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            attentionText = (android.widget.TextView) itemView.findViewById(R.id.tv_attention_num);
            articleCountText = (android.widget.TextView) itemView.findViewById(R.id.tv_article_num);

            // The listener is set once at creation and finds the album by getLayoutPosition when
            // tapped, so it stays correct after the holder is rebound to another album.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                            .putExtra("id", ((Album) items.get(getLayoutPosition())).getId()));
                }
            });

        }
    }

    /**
     * Shows a section title string in tv_text and has no click handling.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView text;

        public TitleViewHolder(View itemView) {
            super(itemView);
            text = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Serves both the more row and, through onCreateViewHolder's fallback, the cut_off_item
     * layout.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView label;

        public MoreViewHolder(View itemView) {
            super(itemView);
            label = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            // Only the label is clickable, not the whole row.
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick();
                    }
                }
            });
        }

    }

    /**
     * Row for a string containing private. Binding only sets the pronoun caption and leaves
     * attentionSpecialCountText as the layout defines it.
     */
    public class PrivateTrueViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView contentText;
        private android.widget.TextView attentionSpecialCountText;

        public PrivateTrueViewHolder(View itemView) {
            super(itemView);
            contentText = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            attentionSpecialCountText = (android.widget.TextView) itemView.findViewById(R.id.tv_attention_special_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo user = GoldenBallApplication.userInfo;
                }
            });
        }
    }

    /**
     * Row for an Integer element. Binding puts the number into attentionSpecialCountText and the
     * pronoun caption into tv_text.
     */
    public class PrivateFalseViewHolder extends RecyclerView.ViewHolder{
        private android.widget.TextView contentText;
        private android.widget.TextView attentionSpecialCountText;
        public PrivateFalseViewHolder(View itemView) {
            super(itemView);
            attentionSpecialCountText = (android.widget.TextView) itemView.findViewById(R.id.tv_attention_special_count);
            contentText = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation happens only while GoldenBallApplication.userInfo is set;
                    // otherwise the tap does nothing.
                    if (GoldenBallApplication.userInfo != null) {
                        context.startActivity(new Intent(context, SubAlbumActivity.class).putExtra("userId",userId));
                    }
                }
            });
        }
    }

    /**
     * Holder for the article_item layout, with up to four special labels and an overflow label.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatarImage;
        private TextView nameText;
        private android.widget.TextView timeText;
        private RoundRectImageView photoImage;
        private com.rey.material.widget.ImageView moneyImage, videoImage, pictureImage;
        private android.widget.TextView titleText, contentText;
        //标签数组指针
        private TextView[] labels;
        private TextView label0, label1, label2, label3, labelMore;
        /**
         * Per-holder special ids, in the same order as label0 to label3, read by the label
         * listeners when tapped.
         */
        private List<String> specialIds=new ArrayList<>();
        private TextView commentsCountText, favoriteCountText;
        private TextView hotCommentsCountText, hotFavoriteCountText;
        private LinearLayout countLayout;
        private RelativeLayout hotCommentLayout;

        public ArticleViewHolder(View view) {
            super(view);
            countLayout= (LinearLayout) view.findViewById(R.id.ll_count);
            commentsCountText = (TextView) view.findViewById(R.id.tv_comments_count1);
            favoriteCountText = (TextView) view.findViewById(R.id.tv_favorite_count1);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            avatarImage = (CircleImageView) view.findViewById(R.id.img_avatar);
            timeText = (android.widget.TextView) view.findViewById(R.id.tv_time);
            moneyImage = (com.rey.material.widget.ImageView) view.findViewById(R.id.img_money);
            videoImage = (com.rey.material.widget.ImageView) view.findViewById(R.id.img_video);
            pictureImage = (com.rey.material.widget.ImageView) view.findViewById(R.id.img_picture);
            titleText = (android.widget.TextView) view.findViewById(R.id.tv_title);
            contentText = (android.widget.TextView) view.findViewById(R.id.tv_text);
            photoImage = (RoundRectImageView) view.findViewById(R.id.img_photo);
            label0 = (TextView) view.findViewById(R.id.tv_label0);
            label1 = (TextView) view.findViewById(R.id.tv_label1);
            label2 = (TextView) view.findViewById(R.id.tv_label2);
            label3 = (TextView) view.findViewById(R.id.tv_label3);
            labelMore = (TextView) view.findViewById(R.id.tv_label_more);
            // Groups all five label views so onBindViewHolder can hide them in one loop before
            // revealing the ones it needs.
            labels = new TextView[]{label0, label1, label2, label3, labelMore};
            hotCommentsCountText = (TextView) view.findViewById(R.id.tv_comments_count);
            hotFavoriteCountText = (TextView) view.findViewById(R.id.tv_favorite_count);
            hotCommentLayout = (RelativeLayout) view.findViewById(R.id.rl_hot_comment);

            // A tap anywhere on the card opens the article with its id, and sends getName() under
            // NAME, whereas the titled and untitled cards send the author's nickname.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                            .putExtra("id", ((Article) items.get(getLayoutPosition())).getId())
                            .putExtra("NAME",((Article) items.get(getLayoutPosition())).getName()));
                }
            });
        }
    }

    /**
     * Holder for the titled card. The three width fields are filled by the posted measurement in
     * onBindViewHolder and are read only there.
     */
    public class HasTitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView vipImage, pictureImage;
        private TextView nameText;
        private android.widget.TextView timeText;
        private TextView label0, label1, labelMore;
        private int label0Width, label1Width, labelMoreWidth;
        private CircleImageView avatarImage;
        private TextView[] labels;
        private List<String> specialIds=new ArrayList<>();
        private android.widget.TextView titleText;
        private LinearLayout commentsLayout, labelLayout;
        private LinearLayout favoriteLayout;
        private TextView commentsCountText, favoriteCountText;

        public HasTitleViewHolder(View view) {
            super(view);
            labelLayout = (LinearLayout) view.findViewById(R.id.ll_label);
            label0 = (TextView) view.findViewById(R.id.tv_label0);
            label1 = (TextView) view.findViewById(R.id.tv_label1);
            labelMore = (TextView) view.findViewById(R.id.tv_label_more);
            // Only three label views exist here, so the bind loop hides all of them.
            labels = new TextView[]{label0, label1, labelMore};
            pictureImage = (ImageView) view.findViewById(R.id.img);
            commentsLayout = (LinearLayout) view.findViewById(R.id.ll_comments_count1);
            favoriteLayout = (LinearLayout) view.findViewById(R.id.ll_favorite_count1);
            commentsCountText = (TextView) view.findViewById(R.id.tv_comments_count1);
            favoriteCountText = (TextView) view.findViewById(R.id.tv_favorite_count1);
            vipImage = (ImageView) view.findViewById(R.id.img_vip);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            avatarImage = (CircleImageView) view.findViewById(R.id.img_avatar);
            timeText = (android.widget.TextView) view.findViewById(R.id.tv_time);
            titleText = (android.widget.TextView) view.findViewById(R.id.tv_title);

            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The article is looked up by layout position when tapped and its author's nickname is
            // sent, so getUser() must be non-null for every article shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                            .putExtra("id", ((Article) items.get(getLayoutPosition())).getId())
                            .putExtra("NAME",((Article) items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
        }
    }

    /**
     * Holder for the untitled card. onBindViewHolder switches between imageContainer and
     * imageGrid, so at most one of them is visible.
     */
    public class NoTitleViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView contentText;
        private LinearLayout contentLayout;
        private ImageView vipImage;
        private RelativeLayout imageContainer;
        private NineGridView imageGrid;
        private CircleImageView avatarImage;
        private TextView nameText;
        private android.widget.TextView timeText;
        private LinearLayout commentsLayout;
        private LinearLayout favoriteLayout;
        private TextView commentsCountText, favoriteCountText;

        public NoTitleViewHolder(View view) {
            super(view);
            imageContainer = (RelativeLayout) view.findViewById(R.id.ll_img);
            imageGrid = (NineGridView) view.findViewById(R.id.nine_grid_view);
            commentsLayout = (LinearLayout) view.findViewById(R.id.ll_comments_count1);
            favoriteLayout = (LinearLayout) view.findViewById(R.id.ll_favorite_count1);
            commentsCountText = (TextView) view.findViewById(R.id.tv_comments_count1);
            favoriteCountText = (TextView) view.findViewById(R.id.tv_favorite_count1);
            vipImage = (ImageView) view.findViewById(R.id.img_vip);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            avatarImage = (CircleImageView) view.findViewById(R.id.img_avatar);
            timeText = (android.widget.TextView) view.findViewById(R.id.tv_time);
            contentText = (android.widget.TextView) view.findViewById(R.id.tv_content);
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);

            nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            avatarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                            .putExtra("id", ((Article) items.get(getLayoutPosition())).getId())
                            .putExtra("NAME",((Article) items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });

            // A tap on the media area opens either the image viewer or video playback. For
            // pictures, the viewer starts from child 0, the single picture added in
            // onBindViewHolder, with the whole picture list. For a video, VideoPlayActivity
            // receives the raw video URL under url.
            imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!((Article) items.get(getLayoutPosition())).isContainQiNiuVideo()){
                        List<Uri> imageList=new ArrayList<>();
                        for(String pictures:((Article) items.get(getLayoutPosition())).getPictures()){
                            if(pictures.startsWith("http"))
                                imageList.add(Uri.parse(pictures));
                            else
                                imageList.add(Uri.parse("http://image.cdn.example/"+pictures));
                        }
                        // A one-entry SparseArray maps index 0 to that child, since only one
                        // on-screen view exists in the single-picture layout.
                        SparseArray<ImageView> array = new SparseArray<>();
                        array.put(0, (ImageView) imageContainer.getChildAt(0));
                        imageWatcherHelper.show((ImageView) imageContainer.getChildAt(0), array, imageList);
                    }else {
                            context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("url",((Article) items.get(getLayoutPosition())).getSingleQiNiuVideoUrl()));
                    }
                }
            });
        }
    }

}
