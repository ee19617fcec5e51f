/*
 * Turns a mixed list of String markers and Article objects into the rows of a scrolling feed.
 * getItemViewType reads each element and picks an int code, onCreateViewHolder inflates the
 * matching layout into one of the holder classes, and onBindViewHolder fills that holder from the
 * same element. Avatars, covers and pictures load through Glide, and any path that does not start
 * with "http" gets a fixed CDN prefix first. The holders attach their click listeners once, in
 * their constructors, and look the element up again by layout position when tapped, so every
 * listener reads the shared items list at click time. Taps open profile, article, topic, video,
 * search and subscription screens through the adapter's context, and picture taps in untitled rows
 * go to the ImageWatcherHelper passed in at construction.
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
import android.widget.RelativeLayout;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.ContentActivity;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.activity.SearchActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.activity.VideoPlayActivity;
import com.talrelix.moneyball.activity.WechatDetailActivity;
import com.talrelix.moneyball.activity.my.WechatPublicActivity;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.HotCommentBean;
import com.talrelix.moneyball.view.CircleWhiteEdgeImageView;
import com.talrelix.moneyball.view.NineGridView;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.load.DataSource;
import unnamed.DateUtil;
import unnamed.DeviceUtils;
import unnamed.ImageGridAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.GlideException;
import unnamed.PlaceholderUtil;
import unnamed.Placeholders;
import com.bumptech.glide.request.RequestListener;
import unnamed.ScreenUtil;
import com.bumptech.glide.request.target.Target;

/**
 * RecyclerView asks getItemCount for the size and getItemViewType for each visible position. It
 * calls onCreateViewHolder only when no recycled holder with that code is free, and
 * onBindViewHolder every time a holder is shown for a position. A holder can therefore still carry
 * the visibility, text and images of an earlier row, which is why most bind steps set the shown
 * state and the hidden state both.
 */
public class InformationAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements are either String or Article and are told apart by getItemViewType; the list is
     * raw, so every read casts. A list passed by the caller is kept as the same object, so later
     * changes the caller makes to it are what getItemCount, the bind code and the click listeners
     * all see.
     */
    private List items;
    /**
     * Built once from the constructor's context and reused for every row layout.
     */
    private LayoutInflater inflater;
    /**
     * Used for inflation, for every Glide.with call, and for every startActivity in the click
     * listeners, including those set up inside the holder constructors.
     */
    private Context context;
    /**
     * Default options for article pictures: the first branch's single image, the untitled row's
     * single picture and grid, and the subscription cover. Each RequestOptions call below changes
     * the object in place.
     */
    private final RequestOptions mainImageOptions;
    /**
     * Applied to author avatars in the titled and untitled rows, only when a head image URL is
     * present.
     */
    private final RequestOptions avatarOptions;
    /**
     * Applied to the titled row's cover, both for a real picture and for the PlaceholderUtil
     * fallback.
     */
    private final RequestOptions articleImageOptions;
    /**
     * Shows pictures full screen when an untitled row's grid image or single image is tapped. It
     * receives the tapped view, the views to page through, and the picture URIs in the same order.
     */
    private ImageWatcherHelper imageWatcher;
    /**
     * Only passed on to each ImageGridAdapter built for the untitled rows.
     */
    private DeviceUtils imageManager;

    /**
     * A null list becomes an empty CopyOnWriteArrayList, so getItemCount returns 0 instead of
     * throwing on a null list. Any other list is kept as given.
     */
    public InformationAdapterNew(List items, Context context, ImageWatcherHelper imageWatcher) {

        if(items==null){
            this.items = new CopyOnWriteArrayList<>();
        }else{
            this.items = items;
        }

        this.context = context;
        inflater = LayoutInflater.from(context);

        // The setters change this new options object in place, so their return values need not be
        // kept. dontAnimate makes a loaded image appear at once, without a transition.
        mainImageOptions = new RequestOptions();
        mainImageOptions.dontAnimate();
        mainImageOptions.placeholder(Placeholders.DEFAULT_PLACEHOLDER);
        mainImageOptions.placeholder(R.color.text_gray2);

        // The avatar placeholder resource here is the same one the titled and untitled branches
        // load directly when an author has no head image URL.
        avatarOptions = new RequestOptions();
        avatarOptions.dontAnimate();
        avatarOptions.placeholder(R.mipmap.avatar_place_holder);

        // Gives covers in titled rows their own placeholder resource, separate from the other two
        // option sets.
        articleImageOptions = new RequestOptions();
        articleImageOptions.dontAnimate();
        articleImageOptions.placeholder(R.mipmap.article_place_holder3);

        // Obtained once through getInstance and shared by every grid adapter that this adapter
        // builds.
        imageManager = DeviceUtils.getInstance();

        this.imageWatcher = imageWatcher;

    }

    /**
     * Maps the code from getItemViewType to a layout and a holder: 0 is the search bar, 5 a titled
     * article, 6 an untitled article, 2 divider text and 4 a subscription article. Any other code
     * gets the plain default layout. getItemViewType returns 3 for an element that is neither a
     * String nor an Article.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType==0){

            // The parent is passed so the layout's own size attributes are resolved against the
            // RecyclerView. Passing false leaves attaching the view to the RecyclerView itself.
            return new SearchViewViewHolder(inflater.inflate(R.layout.search_view_false,parent,false));

        }else if(viewType==5){

            return new HasTitleViewHolder(inflater.inflate(R.layout.article_item_new_has_title,parent,false));

        }else if(viewType==6){

            return new NoTitleViewHolder(inflater.inflate(R.layout.article_item_new_no_title,parent,false));

        }else if(viewType==2){

            return new CutOffViewHolder(inflater.inflate(R.layout.cut_off_item,parent,false));

        }else if(viewType==4){

            return new WeChatViewHolder(inflater.inflate(R.layout.wechat_item_new,parent,false));

        }

        return new DefaultViewHolder(inflater.inflate(R.layout.default_item,parent,false));

    }

    /**
     * Fills the holder according to its class rather than the view type. Each Article branch casts
     * items.get(position) to the type that getItemViewType required for that holder's code, so it
     * sees an Article, never a String.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // Branch for the ViewHolder class. Its fields cover a digest, a single image, up to five
        // topic titles and two copies of each count.
        if(holder instanceof ViewHolder){

            final Article article = (Article)items.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.nickNameView.setText(article.getUser().getNickName());

            // Only role 3 shows the VIP icon. A null role leaves the icon at whatever visibility
            // this holder had for its previous row.
            if(article.getUser().getRole()!=null){
                if(article.getUser().getRole()==3){
                    viewHolder.vipIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.vipIcon.setVisibility(View.GONE);
                }
            }

            // A head image URL starting with "http" is loaded as given, and any other non-empty
            // path gets the CDN prefix. A null or empty URL starts no load, so the view keeps its
            // current image.
            if(article.getUser().getHeadImgUrl()!=null&&article.getUser().getHeadImgUrl().length()!=0){
                if(article.getUser().getHeadImgUrl().startsWith("http")){
                    Glide.with(context).load(article.getUser().getHeadImgUrl()).into(viewHolder.avatarView);
                }else {
                    Glide.with(context).load("http://cdn.example/" + article.getUser().getHeadImgUrl()).into(viewHolder.avatarView);
                }
            }

            // An empty title hides the title view instead of leaving a blank line.
            if(article.getTitle().length()!=0){
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(article.getTitle());
            }else{
                viewHolder.titleView.setVisibility(View.GONE);
            }

            viewHolder.digestView.setText(article.getDigest());

            // The lock, picture and video icons are each set both ways, so a recycled row never
            // keeps an icon from its previous article. The lock shows for articles that are not
            // free.
            if(article.isFree()){
                viewHolder.lockIcon.setVisibility(View.GONE);
            }else{
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
            }

            if(!article.isContainPicture()){
                viewHolder.pictureIcon.setVisibility(View.GONE);
            }else{
                viewHolder.pictureIcon.setVisibility(View.VISIBLE);
            }

            if(!article.isContainVideo()){
                viewHolder.videoIcon.setVisibility(View.GONE);
            }else{
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
            }

            // Only the first picture is shown. With no pictures the image view is hidden rather
            // than cleared.
            if(article.getPictures().size()!=0){
                viewHolder.singleImageView.setVisibility(View.VISIBLE);
                if(article.getPictures().get(0).startsWith("http")){
                    Glide
                        .with(context)
                        .applyDefaultRequestOptions(mainImageOptions)
                        .load(article.getPictures().get(0))
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.w("TAG", "onLoadFailed: " + e);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(viewHolder.singleImageView);
                }else {
                    // A relative path gets the CDN prefix and loads without a listener or the main
                    // default options.
                    Glide
                            .with(context)
                            .load("http://cdn.example/" + article.getPictures().get(0))
                            .into(viewHolder.singleImageView);
                }
            }else{
                viewHolder.singleImageView.setVisibility(View.GONE);
            }

            // Every topic title is hidden first, so a row bound with fewer topics than its
            // previous article shows no leftover titles.
            for(TextView textView:viewHolder.specialTitles){
                textView.setVisibility(View.GONE);
            }

            final List<Article.SpecialBean> special = article.getSpecial();
            // specialIds is rebuilt from this article's topics in list order, so index k holds the
            // id of the k-th topic. The title listeners read it by index when tapped, not when
            // bound.
            if(viewHolder.specialIds.size()!=0){
                viewHolder.specialIds.clear();
            }
            for(Article.SpecialBean specialBean : special){
                viewHolder.specialIds.add(specialBean.getId());
            }
            // Baseline for the switch: the empty-topic spacer is hidden and the topic container is
            // shown, and only the zero-topic case hides the container again.
            viewHolder.emptySpecialLayout.setVisibility(View.GONE);
            viewHolder.specialContainer.setVisibility(View.VISIBLE);
            // Shows one title per topic, up to four topics. With five or more topics, the first
            // three titles appear and specialTitle5 opens the article detail instead of a topic.
            // For example, six topics show titles one to three plus specialTitle5, and topics four
            // to six are reached only through the article.
            switch (special.size()){
                case 0:
                    viewHolder.specialContainer.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.specialIds.add(special.get(0).getId());
                    viewHolder.specialTitle1.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle1.setText(special.get(0).getTitle());
                    // Each title listener opens ThematicDetailsActivity with that topic's id under
                    // the "id" extra.
                    viewHolder.specialTitle1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    viewHolder.specialTitle1.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle1.setText(special.get(0).getTitle());
                    viewHolder.specialTitle2.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle2.setText(special.get(1).getTitle());
                    viewHolder.specialTitle1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(0)));
                        }
                    });
                    viewHolder.specialTitle2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(1)));
                        }
                    });
                    break;
                case 3:
                    viewHolder.specialTitle1.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle1.setText(special.get(0).getTitle());
                    viewHolder.specialTitle2.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle2.setText(special.get(1).getTitle());
                    viewHolder.specialTitle3.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle3.setText(special.get(2).getTitle());
                    viewHolder.specialTitle1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(0)));
                        }
                    });
                    viewHolder.specialTitle2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(1)));
                        }
                    });
                    viewHolder.specialTitle3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(2)));
                        }
                    });
                    break;
                case 4:
                    viewHolder.specialTitle1.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle1.setText(special.get(0).getTitle());
                    viewHolder.specialTitle2.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle2.setText(special.get(1).getTitle());
                    viewHolder.specialTitle3.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle3.setText(special.get(2).getTitle());
                    viewHolder.specialTitle4.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle4.setText(special.get(3).getTitle());
                    viewHolder.specialTitle1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(0)));
                        }
                    });
                    viewHolder.specialTitle2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(1)));
                        }
                    });
                    viewHolder.specialTitle3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(2)));
                        }
                    });
                    viewHolder.specialTitle4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(3)));
                        }
                    });
                    break;
                default:
                    viewHolder.specialTitle1.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle1.setText(special.get(0).getTitle());
                    viewHolder.specialTitle2.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle2.setText(special.get(1).getTitle());
                    viewHolder.specialTitle3.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle3.setText(special.get(2).getTitle());
                    // specialTitle5 is made visible without its text being set in this bind.
                    viewHolder.specialTitle5.setVisibility(View.VISIBLE);
                    viewHolder.specialTitle1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(0)));
                        }
                    });
                    viewHolder.specialTitle2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(1)));
                        }
                    });
                    viewHolder.specialTitle3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(2)));
                        }
                    });
                    // Unlike the topic titles, this listener opens ArticleDetailActivity for the
                    // article itself, passing its id and the author's nickname under "NAME".
                    viewHolder.specialTitle5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ArticleDetailActivity.class)
                                    .putExtra("id",article.getId())
                                    .putExtra("NAME",article.getUser().getNickName()));
                        }
                    });
                    break;
            }

            // Each pair of count layouts is hidden at zero. emptySpecialLayout, hidden earlier in
            // this bind, shows only when the article has no topics and at least one count is
            // nonzero. For example, 0 topics, 3 comments and 0 favorites shows it.
            if(article.getCommentsCount()==0){
                viewHolder.commentsLayout.setVisibility(View.GONE);
                viewHolder.commentsCountLayout.setVisibility(View.GONE);
            }else{
                if(special.size()==0){
                    viewHolder.emptySpecialLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.commentsLayout.setVisibility(View.VISIBLE);
                viewHolder.commentsCountLayout.setVisibility(View.VISIBLE);
                // Concatenating with "" turns the int into text. Passing the int alone to setText
                // would make it be read as a string resource id.
                viewHolder.commentsCountView.setText(""+article.getCommentsCount());
                viewHolder.commentsCountView2.setText(""+article.getCommentsCount());
            }
            if(article.getFavoriteCount()==0){
                viewHolder.favoriteLayout.setVisibility(View.GONE);
                viewHolder.favoriteCountLayout.setVisibility(View.GONE);
            }else{
                if(special.size()==0){
                    viewHolder.emptySpecialLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.favoriteLayout.setVisibility(View.VISIBLE);
                viewHolder.favoriteCountLayout.setVisibility(View.VISIBLE);
                viewHolder.favoriteCountView.setText(""+article.getFavoriteCount());
                viewHolder.favoriteCountView2.setText(""+article.getFavoriteCount());
            }

            // formatFeedTime turns the publish time into the row's time text.
            viewHolder.publishTimeView.setText(DateUtil.formatFeedTime(article.getPublishTime()));

            // The hot comment block shows only when the article carries one, and its nickname,
            // content and like count fill the three text views.
            final HotCommentBean hotComment = article.getHotComment();
            if(hotComment!=null){
                // Visibility is written only when it differs from the current state.
                if(viewHolder.hotCommentLayout.getVisibility()!=View.VISIBLE){
                    viewHolder.hotCommentLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.hotCommentUserName.setText(hotComment.getUser().getNickName());
                viewHolder.hotCommentContent.setText(hotComment.getContent());
                // The like count is followed by a fixed text label.
                viewHolder.hotCommentFavoriteCount.setText(hotComment.getFavoritedCount() + "个赞");
            }else {
                if(viewHolder.hotCommentLayout.getVisibility()==View.VISIBLE){
                    viewHolder.hotCommentLayout.setVisibility(View.GONE);
                }
            }

        }else if(holder instanceof HasTitleViewHolder){

            // Titled article branch. It always loads something into the avatar and the cover, and
            // checks after layout whether the topic labels fit.
            final Article article = (Article)items.get(position);
            final HasTitleViewHolder viewHolder = (HasTitleViewHolder)holder;

            viewHolder.nickNameView.setText(article.getUser().getNickName());

            // Unlike the first branch, a null role hides the VIP icon here.
            if(article.getUser().getRole()!=null){
                if(article.getUser().getRole()==3){
                    viewHolder.vipIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.vipIcon.setVisibility(View.GONE);
                }
            }else{
                viewHolder.vipIcon.setVisibility(View.GONE);
            }

            if(article.getUser().getHeadImgUrl()!=null&&article.getUser().getHeadImgUrl().length()!=0){
                if(article.getUser().getHeadImgUrl().startsWith("http")){
                    Glide
                        .with(context)
                        .applyDefaultRequestOptions(avatarOptions)
                        .load(article.getUser().getHeadImgUrl())
                        .into(viewHolder.avatarView);
                }else {
                    Glide
                            .with(context)
                            .applyDefaultRequestOptions(avatarOptions)
                            .load("http://cdn.example/" + article.getUser().getHeadImgUrl())
                            .into(viewHolder.avatarView);
                }
            }else{
                // With no head image URL the placeholder resource is loaded explicitly, so a
                // recycled row does not keep the previous author's avatar.
                Glide
                        .with(context)
                        .load(R.mipmap.avatar_place_holder)
                        .into(viewHolder.avatarView);
            }

            viewHolder.titleView.setText(article.getTitle());

            // The cover is the first picture. A path starting with "http" is used as given and any
            // other path is prefixed.
            if(article.getPictures().size()!=0){
                if(article.getPictures().get(0).startsWith("http")){
                    Glide.with(context)
                        .applyDefaultRequestOptions(articleImageOptions)
                        .load(article.getPictures().get(0))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.w("TAG", "onLoadFailed: " + e);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(viewHolder.singleImage);
                }else{
                    Glide
                            .with(context)
                            .applyDefaultRequestOptions(articleImageOptions)
                            .load("http://cdn.example/"+ article.getPictures().get(0))
                            .into(viewHolder.singleImage);
                }
            }else{
                // Articles without pictures get a cover from PlaceholderUtil, so rows without
                // pictures do not all look the same. Whatever randomPlaceholder returns is passed
                // straight to load.
                int index = PlaceholderUtil.randomPlaceholder();
                Glide
                        .with(context)
                        .applyDefaultRequestOptions(articleImageOptions)
                        .load(index)
                        .into(viewHolder.singleImage);
            }

            // A zero count hides its layout. A nonzero count shows the number as text, for the
            // same setText reason given in the first branch.
            if(article.getCommentsCount()==0){
                viewHolder.commentsCountLayout.setVisibility(View.GONE);
            }else {
                viewHolder.commentsCountLayout.setVisibility(View.VISIBLE);
                viewHolder.commentsCountText.setText("" + article.getCommentsCount());
            }
            if(article.getFavoriteCount()==0){
                viewHolder.favoriteCountLayout.setVisibility(View.GONE);
            }else {
                viewHolder.favoriteCountLayout.setVisibility(View.VISIBLE);
                viewHolder.favoriteCountText.setText("" + article.getFavoriteCount());
            }
            viewHolder.publishTimeView.setText(DateUtil.formatFeedTime(article.getPublishTime()));

            // All three labels are hidden first, and the switch then shows the ones this article
            // needs.
            for(TextView textView : viewHolder.labels){
                textView.setVisibility(View.GONE);
            }

            // Topic ids are collected in list order for the label listeners, which look up index 0
            // and 1 when tapped.
            final List<Article.SpecialBean> special = article.getSpecial();
            if(viewHolder.specialIds.size()!=0){
                viewHolder.specialIds.clear();
            }
            for(Article.SpecialBean specialBean : special){
                viewHolder.specialIds.add(specialBean.getId());
            }

            // Baseline before the switch: the label row and label1 are visible, and each case
            // hides what it does not use.
            viewHolder.labelLayout.setVisibility(View.VISIBLE);
            viewHolder.label1.setVisibility(View.VISIBLE);

            // Shows up to two topic titles as labels. With three or more topics, labelMore opens
            // the article and reads "1+" for exactly three topics and "2+" otherwise. For example,
            // three topics give "1+" and five give "2+".
            switch (special.size()){
                case 0:
                    viewHolder.labelLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    // One topic uses label0 alone, so label1, made visible above, is hidden again.
                    // labelMore stays hidden from the loop.
                    viewHolder.label1.setVisibility(View.GONE);
                    viewHolder.specialIds.add(special.get(0).getId());
                    viewHolder.label0.setVisibility(View.VISIBLE);
                    viewHolder.label0.setText(special.get(0).getTitle());
                    viewHolder.label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    // With exactly two topics both labels fit the count, so labelMore is hidden.
                    viewHolder.labelMore.setVisibility(View.GONE);
                    viewHolder.label0.setVisibility(View.VISIBLE);
                    viewHolder.label0.setText(special.get(0).getTitle());
                    viewHolder.label1.setVisibility(View.VISIBLE);
                    viewHolder.label1.setText(special.get(1).getTitle());
                    viewHolder.label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(0)));
                        }
                    });
                    viewHolder.label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(1)));
                        }
                    });
                    break;
                default:
                    viewHolder.label0.setVisibility(View.VISIBLE);
                    viewHolder.label0.setText(special.get(0).getTitle());
                    viewHolder.label1.setVisibility(View.VISIBLE);
                    viewHolder.label1.setText(special.get(1).getTitle());
                    viewHolder.labelMore.setVisibility(View.VISIBLE);
                    if(special.size()!=3){
                        viewHolder.labelMore.setText("2+");
                    }else{
                        viewHolder.labelMore.setText("1+");
                    }
                    viewHolder.label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(0)));
                        }
                    });
                    viewHolder.label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ThematicDetailsActivity.class)
                                    .putExtra("id",viewHolder.specialIds.get(1)));
                        }
                    });
                    // labelMore opens the article detail with the "smooth" extra added, the same
                    // extras the hot-comment tap sends.
                    viewHolder.labelMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,
                                    ArticleDetailActivity.class)
                                    .putExtra("id",article.getId())
                                    .putExtra("smooth","smooth")
                                    .putExtra("NAME",article.getUser().getNickName()));
                        }
                    });
                    break;
            }

            // The screen width is read during binding. The posted check compares the sum of the
            // measured label widths against this width minus 100 dp.
            final int screenWidth = ScreenUtil.getScreenWidth(context);

            // once laid out, collapse the labels to "1+" when they don't fit the row
            viewHolder.labelLayout.post(new Runnable() {
                @Override
                public void run() {

                    // The widths are read inside post because the labels have no measured size
                    // until the layout pass that follows this bind.
                    viewHolder.label0Width = viewHolder.label0.getWidth();
                    viewHolder.label1Width = viewHolder.label1.getWidth();
                    viewHolder.labelMoreWidth = viewHolder.labelMore.getWidth();

                    // Worked example: a 1080 px wide screen at density 3 gives a limit of 1080 -
                    // 300 = 780 px. Labels of 300, 320 and 200 px sum to 820, so label1 is dropped
                    // and labelMore reads "1+".
                    if(viewHolder.label0Width+viewHolder.label1Width+viewHolder.labelMoreWidth
                            >screenWidth-ScreenUtil.dp2px(context,100.0F)){
                        viewHolder.labelLayout.setVisibility(View.VISIBLE);
                        viewHolder.label1.setVisibility(View.GONE);
                        viewHolder.labelMore.setVisibility(View.VISIBLE);
                        viewHolder.labelMore.setText("1+");
                        // A listener is set here because with two topics the switch hid labelMore
                        // and gave it no listener in this bind.
                        viewHolder.labelMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context,
                                        ArticleDetailActivity.class)
                                        .putExtra("id",article.getId())
                                        .putExtra("smooth","smooth")
                                        .putExtra("NAME",article.getUser().getNickName()));
                            }
                        });
                    }

                }
            });

            // Same hot-comment handling as the first branch.
            HotCommentBean hotComment = article.getHotComment();
            if(hotComment!=null){
                if(viewHolder.hotCommentLayout.getVisibility()!= View.VISIBLE){
                    viewHolder.hotCommentLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.hotCommentUserName.setText(hotComment.getUser().getNickName());
                viewHolder.hotCommentContent.setText(hotComment.getContent());
                viewHolder.hotCommentFavoriteCount.setText(hotComment.getFavoritedCount()+"个赞");
            }else {
                if(viewHolder.hotCommentLayout.getVisibility()==View.VISIBLE){
                    viewHolder.hotCommentLayout.setVisibility(View.GONE);
                }
            }

        }else if(holder instanceof NoTitleViewHolder){

            // Untitled article branch. It shows the digest text, then fills one image area with a
            // NineGridView for several pictures, a single sized picture, or a video thumbnail with
            // a play icon, the last two added to imageContainer.
            final Article article = (Article)items.get(position);
            final NoTitleViewHolder viewHolder = (NoTitleViewHolder)holder;

            viewHolder.nickNameView.setText(article.getUser().getNickName());

            if(article.getUser().getRole()!=null){
                if(article.getUser().getRole()==3){
                    viewHolder.vipIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.vipIcon.setVisibility(View.GONE);
                }
            }else{
                viewHolder.vipIcon.setVisibility(View.GONE);
            }

            if(article.getUser().getHeadImgUrl()!=null&&article.getUser().getHeadImgUrl().length()!=0){
                if(article.getUser().getHeadImgUrl().startsWith("http")){
                    Glide
                        .with(context)
                        .applyDefaultRequestOptions(avatarOptions)
                        .load(article.getUser().getHeadImgUrl())
                        .into(viewHolder.avatarView);
                }else {
                    Glide
                        .with(context)
                        .applyDefaultRequestOptions(avatarOptions)
                        .load("http://cdn.example/" + article.getUser().getHeadImgUrl())
                        .into(viewHolder.avatarView);
                }
            }else{
                Glide
                        .with(context)
                        .load(R.mipmap.avatar_place_holder)
                        .into(viewHolder.avatarView);
            }

            // An empty digest hides its view; otherwise the digest is shown and filled.
            if(article.getDigest().length()!=0){
                viewHolder.digestView.setVisibility(View.VISIBLE);
                viewHolder.digestView.setText(article.getDigest());
            }else {
                viewHolder.digestView.setVisibility(View.GONE);
            }

            if(article.getCommentsCount()==0){
                viewHolder.commentsCountLayout.setVisibility(View.GONE);
            }else {
                viewHolder.commentsCountLayout.setVisibility(View.VISIBLE);
                viewHolder.commentsCountText.setText("" + article.getCommentsCount());
            }
            if(article.getFavoriteCount()==0){
                viewHolder.favoriteCountLayout.setVisibility(View.GONE);
            }else {
                viewHolder.favoriteCountLayout.setVisibility(View.VISIBLE);
                viewHolder.favoriteCountText.setText("" + article.getFavoriteCount());
            }
            viewHolder.publishTimeView.setText(DateUtil.formatFeedTime(article.getPublishTime()));

            // With two or more pictures the grid is used, and imageContainer is emptied so that a
            // single image or video thumbnail from a previous row is removed.
            if(article.getPictures().size()>1){
                viewHolder.imageContainer.removeAllViews();
                // On tap, every picture path becomes a Uri, prefixed when relative. The URIs are
                // passed with the grid's image views so the viewer can page through all of them,
                // starting at the tapped position.
                viewHolder.nineGridView.setOnImageClickListener(new NineGridView.OnImageClickListener() {

                    @Override
                    public void onImageClick(int position, View view) {
                        List<Uri> list = new ArrayList<>();
                        for(String s : article.getPictures()){
                            if(s.startsWith("http")){
                                list.add(Uri.parse(s));
                            }else {
                                list.add(Uri.parse("http://cdn.example/" + s));
                            }
                        }
                        imageWatcher.show(viewHolder.nineGridView.getImageViews().get(position), viewHolder.nineGridView.getImageViews(), list);

                    }

                });
                viewHolder.nineGridView.setVisibility(View.VISIBLE);
                // A new ImageGridAdapter is built on each bind from this article's picture list,
                // with the shared options and imageManager.
                viewHolder.nineGridView.setAdapter(new ImageGridAdapter(context,mainImageOptions,imageManager,article.getPictures()));
            }else if(article.getPictures().size()==1&&!article.isContainQiNiuVideo()){
                DateUtil.isBlank(article.getDigest());
                if(article.getSingleImageRatio()<=1.0){
                    // fixed height; width scaled by the ratio (square when the ratio is unknown)
                    viewHolder.nineGridView.setVisibility(View.GONE);
                    viewHolder.imageContainer.removeAllViews();
                    RoundRectImageView roundImageView = new RoundRectImageView(context);
                    roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The request URL is the path, prefixed when relative, followed by a fixed
                    // query string. The wider-picture case uses the same suffix.
                    Glide
                            .with(context)
                            .applyDefaultRequestOptions(mainImageOptions)
                            .load((article.getPictures().get(0).startsWith("http") ? "" : "http://cdn.example/") + article.getPictures().get(0)+"?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim")
                            .into(roundImageView);
                    RelativeLayout.LayoutParams layoutParams;
                    // A ratio of exactly 0.0 gets a square 175 dp box.
                    if(article.getSingleImageRatio()==0.0){
                        layoutParams = new RelativeLayout.LayoutParams(
                                (int)(ScreenUtil.dp2px(context,175)),
                                (int)(ScreenUtil.dp2px(context,175)));

                    }else {
                        // At density 3, 175 dp is 525 px, so a ratio of 0.75 gives a box of 393 x
                        // 525 px once the int cast drops the fraction.
                        layoutParams = new RelativeLayout.LayoutParams(
                                (int) (ScreenUtil.dp2px(context, 175) * article.getSingleImageRatio()),
                                (int) (ScreenUtil.dp2px(context, 175)));
                    }
                    // The grid gets an adapter here although it stays hidden in this branch.
                    viewHolder.nineGridView.setAdapter(
                            new ImageGridAdapter(context,mainImageOptions,imageManager,article.getPictures()));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // setMargins takes pixels, so these are 10 px above and below at every
                    // density.
                    layoutParams.setMargins(0,10,0,10);
                    viewHolder.imageContainer.addView(roundImageView,layoutParams);
                }else if(article.getSingleImageRatio()>1.0){
                    viewHolder.nineGridView.setVisibility(View.GONE);
                    viewHolder.imageContainer.removeAllViews();
                    RoundRectImageView roundImageView = new RoundRectImageView(context);
                    roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide
                            .with(context)
                            .applyDefaultRequestOptions(mainImageOptions)
                            .load((article.getPictures().get(0).startsWith("http") ? "" : "http://cdn.example/") + article.getPictures().get(0)+"?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim")
                            .into(roundImageView);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            (int)(ScreenUtil.dp2px(context,175)),
                            (int)(ScreenUtil.dp2px(context,175) / article.getSingleImageRatio()));
                    viewHolder.nineGridView.setAdapter(
                            new ImageGridAdapter(context,mainImageOptions,imageManager,article.getPictures()));
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.setMargins(0,10,0,10);
                    viewHolder.imageContainer.addView(roundImageView,layoutParams);
                }

            }else{
                // Covers zero pictures, or one picture with a video: the container and the grid
                // are cleared, and the video block below fills the area when there is a video.
                viewHolder.imageContainer.removeAllViews();
                viewHolder.nineGridView.setVisibility(View.GONE);
            }


            // A video takes over the image area whatever the picture count. The grid is hidden and
            // the container is rebuilt with a frame taken from the video URL plus a play icon.
            if(article.isContainQiNiuVideo()) {
                    viewHolder.nineGridView.setVisibility(View.GONE);
                    // A ratio of 0.0 gives a square 175 dp thumbnail aligned left, the same as the
                    // single picture with an unknown ratio.
                    if(article.getSingleVideoRatio()==0.0) {
                        viewHolder.imageContainer.removeAllViews();
                        RoundRectImageView roundImageView = new RoundRectImageView(context);
                        roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The thumbnail is requested as an image from the video URL with a fixed
                        // query suffix appended.
                        Glide
                                .with(context)
                                .applyDefaultRequestOptions(mainImageOptions)
                                .load(article.getSingleQiNiuVideoUrl()+"?vframe/jpg/offset/0")
                                .into(roundImageView);
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                                (int)(ScreenUtil.dp2px(context,175)),
                                (int)(ScreenUtil.dp2px(context,175)));
                        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams1.setMargins(0,10,0,10);

                        com.rey.material.widget.ImageView playIcon = new com.rey.material.widget.ImageView(context);
                        roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide
                                .with(context)
                                .load(R.mipmap.play_video)
                                .into(playIcon);
                        // The play icon is 35 dp square and centred in imageContainer.
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                                (int)(ScreenUtil.dp2px(context,35)),
                                (int)(ScreenUtil.dp2px(context,35)));
                        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

                        // The thumbnail is added before the icon. RelativeLayout draws later
                        // children on top, so the icon sits over the thumbnail.
                        viewHolder.imageContainer.addView(roundImageView,layoutParams1);
                        viewHolder.imageContainer.addView(playIcon,layoutParams2);

                    }else if(article.getSingleVideoRatio()<=1.0){
                        viewHolder.imageContainer.removeAllViews();
                        RoundRectImageView roundImageView = new RoundRectImageView(context);
                        roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide
                                .with(context)
                                .applyDefaultRequestOptions(mainImageOptions)
                                .load(article.getSingleQiNiuVideoUrl()+"?vframe/jpg/offset/0")
                                .into(roundImageView);
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                                (int)(ScreenUtil.dp2px(context,175)*article.getSingleVideoRatio()),
                                (int)(ScreenUtil.dp2px(context,175)));
                        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams1.setMargins(0,10,0,10);

                        com.rey.material.widget.ImageView playIcon = new com.rey.material.widget.ImageView(context);
                        roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide
                                .with(context)
                                .load(R.mipmap.play_video)
                                .into(playIcon);
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                                (int)(ScreenUtil.dp2px(context,35)),
                                (int)(ScreenUtil.dp2px(context,35)));
                        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

                        viewHolder.imageContainer.addView(roundImageView,layoutParams1);
                        viewHolder.imageContainer.addView(playIcon,layoutParams2);

                    }else if(article.getSingleVideoRatio()>1.0){
                        viewHolder.imageContainer.removeAllViews();
                        RoundRectImageView roundImageView = new RoundRectImageView(context);
                        roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(context).load(article.getSingleQiNiuVideoUrl()+"?vframe/jpg/offset/0").into(roundImageView);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                (int)(ScreenUtil.dp2px(context,175)),
                                (int)(ScreenUtil.dp2px(context,175) / article.getSingleVideoRatio()));
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams.setMargins(0,10,0,10);

                        com.rey.material.widget.ImageView playIcon = new com.rey.material.widget.ImageView(context);
                        roundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(context).load(R.mipmap.play_video).into(playIcon);
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                                (int)(ScreenUtil.dp2px(context,35)),(int)(ScreenUtil.dp2px(context,35)));
                        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

                        viewHolder.imageContainer.addView(roundImageView,layoutParams);
                        viewHolder.imageContainer.addView(playIcon,layoutParams2);
                    }
            }

            // Same hot-comment handling as the titled rows.
            HotCommentBean hotComment = article.getHotComment();
            if(hotComment!=null){
                if(viewHolder.hotCommentLayout.getVisibility()!= View.VISIBLE){
                    viewHolder.hotCommentLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.hotCommentUserName.setText(hotComment.getUser().getNickName());
                viewHolder.hotCommentContent.setText(hotComment.getContent());
                viewHolder.hotCommentFavoriteCount.setText(hotComment.getFavoritedCount()+"个赞");
            }else {
                if(viewHolder.hotCommentLayout.getVisibility()==View.VISIBLE){
                    viewHolder.hotCommentLayout.setVisibility(View.GONE);
                }
            }

        }else if(holder instanceof CutOffViewHolder){

            // The divider shows the String element itself. getItemViewType gives code 2 only to
            // Strings other than "search", so this check passes for any row bound under that code.
            if(items.get(position) instanceof String){
                String content = (String)items.get(position);
                ((CutOffViewHolder)holder).textView.setText(content);
            }

        }else if(holder instanceof WeChatViewHolder){

            // Subscription article row. It fills a name, avatar, cover, title and time, with no
            // topics, counts or hot comment.
            final Article article = (Article)items.get(position);
            WeChatViewHolder viewHolder = (WeChatViewHolder)holder;

            viewHolder.wechatNameView.setText(article.getSubscription().getWeChatName());

            // The subscription avatar URL is loaded as given, with no CDN prefix. A null or empty
            // URL loads the placeholder resource instead.
            if(article.getSubscription().getHeadImgUrl()!=null&&article.getSubscription().getHeadImgUrl().length()!=0){
                Glide.with(context).load(article.getSubscription().getHeadImgUrl()).into(viewHolder.avatarView);
            }else{
                Glide.with(context).load(R.mipmap.avatar_place_holder).into(viewHolder.avatarView);
            }

            // The cover is chosen in this order: a cover starting with "http", then the first
            // picture (prefixed if relative), then the url_link resource. A cover that is set but
            // relative falls through to the pictures.
            if(article.getCover()!=null&&article.getCover().startsWith("http")){
                Glide.with(context).applyDefaultRequestOptions(mainImageOptions).load(article.getCover()).into(viewHolder.coverImage);
            }else if(article.getPictures().size()!=0){
                if(article.getPictures().get(0).startsWith("http")){
                    Glide.with(context).applyDefaultRequestOptions(mainImageOptions).load(article.getPictures().get(0)).listener(new RequestListener<Drawable>() {


                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.w("TAG", "onLoadFailed: " + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(viewHolder.coverImage);
                }else {
                    Glide.with(context).applyDefaultRequestOptions(mainImageOptions).load("http://cdn.example/" + article.getPictures().get(0)).into(viewHolder.coverImage);
                }
            }else{
                Glide
                        .with(context)
                        .applyDefaultRequestOptions(mainImageOptions)
                        .load(R.mipmap.url_link)
                        .into(viewHolder.coverImage);
            }

            viewHolder.titleView.setText(article.getTitle());

            viewHolder.publishTimeView.setText(DateUtil.formatFeedTime(article.getPublishTime()));

        }

    }

    /**
     * The codes are: the String "search" gives 0, any other String 2, an Article of type 0 gives
     * 4, an Article with an empty title 6, any other Article 5, and anything else 3. For example,
     * ["search", a type-0 article, "Today", a type-1 article titled ""] gives 0, 4, 2, 6.
     */
    @Override
    public int getItemViewType(int position) {

        Object object = items.get(position);
        if(object instanceof String){
            if("search".equals(object)){
                return 0;
            }else {
                return 2;
            }
        }

        if(object instanceof Article) {

            // The type is checked before the title, so a type-0 article is a subscription row even
            // when its title is empty.
            if (((Article) object).getType() == 0) {
                return 4;
            }else {
                if(((Article) object).getTitle().length()==0){
                    return 6;
                }else {
                    return 5;
                }
            }
        }else {
            return 3;
        }

    }

    @Override
    public int getItemCount() {
        // Reads the live list size on each call. The list is never null here, because the
        // constructor replaces null with an empty list.
        return items.size();
    }

    /**
     * for information recycler view
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private RoundRectImageView singleImageView;
        private TextView nickNameView;
        private CircleImageView avatarView;
        private android.widget.TextView publishTimeView,titleView,digestView,hotCommentContent,hotCommentUserName,hotCommentFavoriteCount;
        private android.widget.LinearLayout commentsCountLayout,favoriteCountLayout,commentsLayout,favoriteLayout;
        private com.rey.material.widget.RelativeLayout hotCommentLayout;
        private com.rey.material.widget.ImageView pictureIcon,videoIcon,lockIcon;
        /**
         * specialTitle1 to specialTitle4 show topic titles. specialTitle5 is the extra entry that
         * opens the article when there are five or more topics.
         */
        private TextView specialTitle1,specialTitle2,specialTitle3,specialTitle4,specialTitle5;
        /**
         * Each count appears twice, once in commentsLayout or favoriteLayout and once in the
         * matching count layout, and the bind writes the same number into both.
         */
        private TextView commentsCountView,commentsCountView2,favoriteCountView,favoriteCountView2;
        /**
         * Iterated at bind time to hide every topic title before the switch shows the ones needed.
         */
        private TextView[] specialTitles;
        private android.widget.LinearLayout specialContainer, emptySpecialLayout;
        private ImageView vipIcon;
        /**
         * Topic ids in list order, rebuilt on every bind and read by index from the title click
         * listeners.
         */
        private List<String> specialIds;

        protected ViewHolder() {
            super(null);
        }
    }

    /**
     * for has title recycler view
     */
    public class HasTitleViewHolder extends RecyclerView.ViewHolder{

        private RoundRectImageView hotCommentAvatar;
        private ImageView singleImage;
        /**
         * label0 and label1 show up to two topic titles. labelMore leads to the article when there
         * are more topics or when the labels do not fit the row.
         */
        private TextView label0,label1,labelMore,nickNameView, commentsCountText,favoriteCountText;
        private CircleImageView avatarView;
        private android.widget.TextView publishTimeView,titleView,hotCommentContent,hotCommentUserName,hotCommentFavoriteCount;
        private android.widget.LinearLayout labelLayout,commentsCountLayout,favoriteCountLayout;
        private com.rey.material.widget.RelativeLayout hotCommentLayout;
        private ImageView vipIcon;
        /**
         * Holds label0, label1 and labelMore so a bind can hide all three in one loop.
         */
        private TextView[] labels;
        /**
         * Measured widths in pixels, written inside the posted runnable after layout and summed
         * against the screen width limit.
         */
        private int label0Width,label1Width,labelMoreWidth;
        /**
         * Created with the holder, then cleared and refilled on every bind, so a recycled holder
         * does not keep ids from its previous article.
         */
        private List<String> specialIds = new ArrayList<>();

        /**
         * Looks up the row's views once, then attaches listeners that are not replaced when the
         * holder is rebound. Each listener resolves the Article at getLayoutPosition when tapped,
         * so it follows whatever article the holder shows at that moment.
         */
        public HasTitleViewHolder(View itemView) {
            super(itemView);

            hotCommentLayout = (com.rey.material.widget.RelativeLayout) itemView.findViewById(R.id.rl_hot_comment);
            hotCommentAvatar = (RoundRectImageView) itemView.findViewById(R.id.img_comment_avatar);
            hotCommentContent = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_content);
            hotCommentUserName = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_name);
            hotCommentFavoriteCount = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_favorited_count);
            labelLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_label);
            label0 = (TextView) itemView.findViewById(R.id.tv_label0);
            label1 = (TextView) itemView.findViewById(R.id.tv_label1);
            labelMore = (TextView) itemView.findViewById(R.id.tv_label_more);
            labels = new TextView[]{label0,label1,labelMore};
            singleImage = (ImageView) itemView.findViewById(R.id.img);
            commentsCountLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_comments_count1);
            favoriteCountLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_favorite_count1);
            commentsCountText = (TextView) itemView.findViewById(R.id.tv_comments_count1);
            favoriteCountText = (TextView) itemView.findViewById(R.id.tv_favorite_count1);
            vipIcon = (ImageView) itemView.findViewById(R.id.img_vip);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            publishTimeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);

            nickNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an article by the logged-in user opens MyHomePageActivity, and any
                    // other article opens PersonalHomePageActivity. Both get the author id under
                    // "id", compared against the id in GoldenBallApplication.userInfo.
                    if(((Article)items.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", ((Article)items.get(getLayoutPosition())).getUser().getId()));
                    }else{
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", ((Article)items.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });

            // The avatar routes to the same profile screen as the nickname.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Article)items.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", ((Article)items.get(getLayoutPosition())).getUser().getId()));
                    }else{
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", ((Article)items.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });

            // A tap anywhere else on the row opens ArticleDetailActivity with the article id and
            // the author's nickname.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                        .putExtra("id", ((Article)items.get(getLayoutPosition())).getId())
                        .putExtra("NAME",((Article)items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });

            // The hot comment opens the same screen and adds the "smooth" extra.
            hotCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                        .putExtra("smooth","smooth")
                        .putExtra("id", ((Article)items.get(getLayoutPosition())).getId())
                        .putExtra("NAME",((Article)items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });

        }
    }

    /**
     * for no title recycler view
     */
    public class NoTitleViewHolder extends RecyclerView.ViewHolder{

        private NineGridView nineGridView;
        private RoundRectImageView hotCommentAvatar;
        private ImageView widthProbeImage,heightProbeImage;
        /**
         * Holds the views built at bind time for a single picture, or for a video thumbnail and
         * its play icon. It is emptied before each rebuild.
         */
        private RelativeLayout imageContainer;
        private ImageView vipIcon;
        private TextView nickNameView, commentsCountText,favoriteCountText;
        private CircleImageView avatarView;
        private android.widget.TextView publishTimeView,digestView,hotCommentContent,hotCommentUserName,
            hotCommentFavoriteCount;
        private android.widget.LinearLayout commentsCountLayout,favoriteCountLayout,contentLayout;
        private com.rey.material.widget.RelativeLayout hotCommentLayout;

        /**
         * Same lookup and listener pattern as the titled holder, plus a listener on the image
         * area.
         */
        public NoTitleViewHolder(View itemView) {
            super(itemView);

            hotCommentLayout = (com.rey.material.widget.RelativeLayout) itemView.findViewById(R.id.rl_hot_comment);
            hotCommentAvatar = (RoundRectImageView) itemView.findViewById(R.id.img_comment_avatar);
            hotCommentContent = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_content);
            hotCommentUserName = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_name);
            hotCommentFavoriteCount = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_favorited_count);
            widthProbeImage = (ImageView) itemView.findViewById(R.id.img_width);
            heightProbeImage = (ImageView) itemView.findViewById(R.id.img_height);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.ll_img);
            nineGridView = (NineGridView) itemView.findViewById(R.id.nine_grid_view);
            commentsCountLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_comments_count1);
            favoriteCountLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_favorite_count1);
            commentsCountText = (TextView) itemView.findViewById(R.id.tv_comments_count1);
            favoriteCountText = (TextView) itemView.findViewById(R.id.tv_favorite_count1);
            vipIcon = (ImageView) itemView.findViewById(R.id.img_vip);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            publishTimeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            digestView = (android.widget.TextView) itemView.findViewById(R.id.tv_content);
            contentLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_content);

            // Same profile routing as the titled holder: own articles go to MyHomePageActivity,
            // all others to PersonalHomePageActivity.
            nickNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Article)items.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", ((Article)items.get(getLayoutPosition())).getUser().getId()));
                    }else{
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", ((Article)items.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Article)items.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
                        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", ((Article)items.get(getLayoutPosition())).getUser().getId()));
                    }else{
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", ((Article)items.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                        .putExtra("id", ((Article)items.get(getLayoutPosition())).getId())
                        .putExtra("NAME",((Article)items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });

            // Without a video, a tap opens the viewer on the container's first child, the single
            // picture view, with the URIs of every picture. With a video, it starts
            // VideoPlayActivity with the video URL under "url".
            imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!((Article)items.get(getLayoutPosition())).isContainQiNiuVideo()) {
                        List<Uri> list = new ArrayList<>();
                        for(String s : ((Article)items.get(getLayoutPosition())).getPictures()){
                            if(s.startsWith("http")){
                                list.add(Uri.parse(s));
                            }else {
                                list.add(Uri.parse("http://cdn.example/" + s));
                            }
                        }
                        // The SparseArray maps viewer positions to views, so key 0 pairs the
                        // single picture view with the first Uri in the list.
                        SparseArray<ImageView> sparseArray = new SparseArray<>();
                        sparseArray.put(0, (ImageView) imageContainer.getChildAt(0));
                        imageWatcher.show((ImageView) imageContainer.getChildAt(0), sparseArray, list);
                    }else {
                        context.startActivity(new Intent(context, VideoPlayActivity.class)
                            .putExtra("url",((Article)items.get(getLayoutPosition())).getSingleQiNiuVideoUrl()));
                    }

                }
            });

            // Opens the article detail with the "smooth" extra, as in the titled holder.
            hotCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                        .putExtra("smooth","smooth")
                        .putExtra("id", ((Article)items.get(getLayoutPosition())).getId())
                        .putExtra("NAME",((Article)items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });

        }
    }

    /**
     * for wechat recycler view
     */
    public class WeChatViewHolder extends RecyclerView.ViewHolder{

        private ImageView coverImage;
        private TextView wechatNameView;
        private CircleWhiteEdgeImageView avatarView;
        private android.widget.TextView publishTimeView,titleView;

        /**
         * Looks up the subscription row's views once and sets three listeners, each reading the
         * Article at the current layout position when tapped.
         */
        public WeChatViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.img);
            wechatNameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleWhiteEdgeImageView) itemView.findViewById(R.id.img_avatar);
            publishTimeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row opens ContentActivity with the article URL and a fixed page title
                    // string.
                    context.startActivity(new Intent(context, ContentActivity.class).
                            putExtra("url",((Article)items.get(getLayoutPosition())).getUrl()).
                            putExtra("title","文章详情"));
                }
            });

            wechatNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The account name opens WechatDetailActivity with the subscription id under
                    // "id".
                    context.startActivity(new Intent(context, WechatDetailActivity.class).
                            putExtra("id",((Article)items.get(getLayoutPosition())).getSubscription().getId()));

                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The avatar opens WechatPublicActivity with no extras, unlike the name.
                    context.startActivity(new Intent(context, WechatPublicActivity.class));

                }
            });

        }
    }

    /**
     * default holder
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder{

        /**
         * Binds nothing, so the row shows only what the default layout holds.
         */
        public DefaultViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * cut off line holder
     */
    public class   CutOffViewHolder extends RecyclerView.ViewHolder{

        /**
         * Shows the String element bound to a divider row.
         */
        private android.widget.TextView textView;

        public CutOffViewHolder(View itemView) {
            super(itemView);
            textView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * search view holder
     */
    public class SearchViewViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout searchLayout;

        /**
         * Only the search layout has a listener, and tapping it opens SearchActivity with no
         * extras.
         */
        public SearchViewViewHolder(View itemView) {
            super(itemView);

            searchLayout = (LinearLayout) itemView.findViewById(R.id.ll_search);
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, SearchActivity.class));
                }
            });

        }
    }

}
