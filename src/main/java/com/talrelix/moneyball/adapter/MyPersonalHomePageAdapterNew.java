/*
 * Drives a personal home page list made of mixed elements: section titles, "more" rows, albums,
 * articles and subscription rows. getItemViewType looks at each element's runtime type, and at
 * some of its content, to choose a number. onCreateViewHolder turns that number into a layout and
 * a holder, and onBindViewHolder fills the holder by checking its class. Article rows load
 * avatars, pictures and video previews with Glide; any path not starting with "http" gets a fixed
 * image host prefixed. Holder click listeners read their element back from the shared items list
 * by layout position and start detail, album, video or subscription screens, or report to an
 * optional more-click listener.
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
import com.talrelix.moneyball.activity.my.MyAlbumDetailActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.view.NineGridView;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.load.DataSource;
import unnamed.DeviceUtils;
import com.bumptech.glide.load.engine.GlideException;
import unnamed.ImageGridAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.PlaceholderUtil;
import com.bumptech.glide.request.RequestListener;
import unnamed.ScreenUtil;
import unnamed.DateUtil;
import com.bumptech.glide.request.target.Target;
import unnamed.ToastUtil;

/**
 * The items list is untyped. Every element must be a String, Album, Article or Integer, because
 * each bind branch casts to the type that getItemViewType paired with its view type. Any other
 * element is given type 1 and is bound as a "more" row through string concatenation.
 */
public class MyPersonalHomePageAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference, not a copy. Callers that change it must notify the
     * adapter, since positions index straight into it during binding and inside click listeners.
     */
    private List items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * All three option sets turn off both memory and disk caching, so each bind fetches the image
     * again. They differ only in placeholder: grey for articles, a background image for albums, an
     * article placeholder for titled article pictures.
     */
    private final RequestOptions articleOptions, placeholderOptions, backgroundOptions;
    /**
     * Taken from the DeviceUtils singleton and only handed on to each ImageGridAdapter built for
     * multi-picture articles.
     */
    private DeviceUtils imageManager;
    /**
     * Shared full-screen image viewer. Both the nine-grid click and the single-image container
     * click pass it the source image views and the full list of picture URIs.
     */
    private ImageWatcherHelper imageWatcher;
    /**
     * Stays null until setMoreListener is called. MoreViewHolder checks it at click time, so a
     * listener set later still takes effect.
     */
    private MyPersonalHomePageAdapterNew.OnMoreClickListener moreListener;

    /**
     * Passing a null list installs an empty CopyOnWriteArrayList, so getItemCount returns 0. The
     * caller holds no reference to that list, so it cannot add items to it later.
     */
    public MyPersonalHomePageAdapterNew(List items, Context context, ImageWatcherHelper imageWatcher) {
        if (items == null) {
            items = new CopyOnWriteArrayList<>();
        }
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Each options object is set up by chained calls without reassigning the field.
        // Placeholders are colour or mipmap resource ids, shown while a load is pending.
        articleOptions = new RequestOptions();
        articleOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        articleOptions.placeholder(R.color.gray);
        backgroundOptions = new RequestOptions();
        backgroundOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        backgroundOptions.placeholder(R.mipmap.background_temp);
        placeholderOptions = new RequestOptions();
        placeholderOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        placeholderOptions.placeholder(R.mipmap.article_place_holder);

        // Fetched once per adapter and reused for every grid adapter created during binding.
        imageManager = DeviceUtils.getInstance();
        this.imageWatcher = imageWatcher;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Type 0: a plain String section title, shown as text only with no click handling.
                return new TitleViewHolder(inflater.inflate(R.layout.personal_title_item, parent, false));
            case 1:
                // Type 1: a String containing the all-albums phrase, or any element of an
                // unrecognised class. Clicking it goes to moreListener.
                return new MoreViewHolder(inflater.inflate(R.layout.personal_more_item, parent, false));
            case 2:
                return new ArticleViewHolder(inflater.inflate(R.layout.article_item, parent, false));
            case 3:
                // Type 3: an Album element, shown with a cover, name, description, subscriber
                // count and article count.
                return new AlbumViewHolder(inflater.inflate(R.layout.personal_manager_album_item, parent, false));
            case 5:
                // Type 5 is an Article with a non-empty title, and type 6 below is an Article with
                // an empty title.
                return new HasTitleViewHolder(inflater.inflate(R.layout.article_item_new_has_title, parent, false));
            case 6:
                return new NoTitleViewHolder(inflater.inflate(R.layout.article_item_new_no_title, parent, false));
            case 7:
                // Type 7 is a String containing "private", and type 8 is an Integer element whose
                // value is shown as a count.
                return new PrivateTrueViewHolder(inflater.inflate(R.layout.my_personal_private_true_item, parent, false));
            case 8:
                return new PrivateFalseViewHolder(inflater.inflate(R.layout.my_personal_private_false_item, parent, false));
        }

        // Any number without a case, such as 4, falls through to here: a MoreViewHolder over the
        // cut-off layout. It behaves like a more row, binding the element's text and reporting
        // clicks to moreListener.
        return new MoreViewHolder(inflater.inflate(R.layout.cut_off_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyPersonalHomePageAdapterNew.TitleViewHolder) {
            ((MyPersonalHomePageAdapterNew.TitleViewHolder) holder).textView.setText("" + items.get(position));
        } else if (holder instanceof MyPersonalHomePageAdapterNew.AlbumViewHolder) {
            // The cast holds because getItemViewType returns 3 only for Album elements.
            Album data = (Album) items.get(position);
            // Clearing the target when there is no image cancels any pending load. It also removes
            // the cover left by the album this recycled view showed before.
            if (data.getImgSrc() == null || data.getImgSrc().length() == 0) {
                Glide.with(context).clear(((AlbumViewHolder) holder).avatarView);
            } else {
                // A path starting with "http", which includes "https", is loaded as is. Any other
                // path, for example "a/b.jpg", is appended to the image host prefix.
                if (data.getImgSrc().startsWith("http")) {
                    Glide.with(context).applyDefaultRequestOptions(backgroundOptions).load(data.getImgSrc()).into(((AlbumViewHolder) holder).avatarView);
                } else {
                    Glide.with(context).applyDefaultRequestOptions(backgroundOptions).load("http://images.example/" + data.getImgSrc()).into(((AlbumViewHolder) holder).avatarView);
                }
            }
            ((AlbumViewHolder) holder).nameView.setText(data.getTitle());
            // A null description is replaced with an empty string so that a recycled view does not
            // keep an older album's text.
            if (data.getDesc() != null) {
                ((AlbumViewHolder) holder).titleView.setText(data.getDesc());
            } else {
                ((AlbumViewHolder) holder).titleView.setText("");
            }
            ((AlbumViewHolder) holder).attentionView.setText(data.getAttentionNum() + " 人订阅");
            ((AlbumViewHolder) holder).articleCountView.setText(data.getArticleNum() + " 篇收录");
        } else if (holder instanceof MyPersonalHomePageAdapterNew.ArticleViewHolder) {
            // Binds the older article layout. The hot comment block is always hidden first, so it
            // never shows in this list.
            Article data = (Article) items.get(position);
            ((ArticleViewHolder) holder).hotCommentLayout.setVisibility(View.GONE);
            ((ArticleViewHolder) holder).nameView.setText(data.getName());
            if (data.getHeadImgUrl() == null || data.getHeadImgUrl().length() == 0) {
            } else {
                if (data.getHeadImgUrl().startsWith("http")) {
                    Glide.with(context).applyDefaultRequestOptions(articleOptions).load(data.getHeadImgUrl()).into(((ArticleViewHolder) holder).avatarView);
                } else {
                    Glide.with(context).applyDefaultRequestOptions(articleOptions).load("http://images.example/" + data.getHeadImgUrl()).into(((ArticleViewHolder) holder).avatarView);
                }
            }
            ((ArticleViewHolder) holder).commentsCountLabel.setText(data.getCommentsCount() + "");
            ((ArticleViewHolder) holder).favoriteCountLabel.setText(data.getFavoriteCount() + "");
            ((ArticleViewHolder) holder).commentsCountView.setText(data.getCommentsCount() + "");
            ((ArticleViewHolder) holder).favoriteCountView.setText(data.getFavoriteCount() + "");
            ((ArticleViewHolder) holder).titleView.setText(data.getTitle());
            ((ArticleViewHolder) holder).digestView.setText(data.getDigest());
            // Each flag sets visibility in both directions, because a recycled holder may carry
            // the opposite state from its last article.
            if (data.isFree()) {
                ((ArticleViewHolder) holder).moneyIcon.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).moneyIcon.setVisibility(View.VISIBLE);
            }
            if (!data.isContainPicture()) {
                ((ArticleViewHolder) holder).pictureIcon.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).pictureIcon.setVisibility(View.VISIBLE);
            }
            if (!data.isContainVideo()) {
                ((ArticleViewHolder) holder).videoIcon.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).videoIcon.setVisibility(View.VISIBLE);
            }
            // getPictures() is dereferenced with no null check, here and in the branch below, so
            // the article must supply a list, even an empty one.
            Log.i("TAG", "onBindViewHolder:size " + data.getPictures().size());
            // Only the first picture is shown in photoView. With no pictures the view is hidden
            // rather than cleared.
            if (data.getPictures().size() != 0) {
                ((ArticleViewHolder) holder).photoView.setVisibility(View.VISIBLE);
                if (data.getPictures().get(0).startsWith("http")) {
                    Glide.with(context).load(data.getPictures().get(0)).into(((ArticleViewHolder) holder).photoView);
                } else {
                    Glide.with(context).load("http://images.example/" + data.getPictures().get(0)).into(((ArticleViewHolder) holder).photoView);
                }
            } else {
                ((ArticleViewHolder) holder).photoView.setVisibility(View.GONE);
            }
            // All five label views are hidden first, and then only as many as this article needs
            // are shown again. Without this, labels from a previously bound article would remain
            // visible.
            for (TextView rMImageView : ((ArticleViewHolder) holder).labelViews) {
                rMImageView.setVisibility(View.GONE);
            }
            // The ids are rebuilt on every bind. The click listeners below read specialIds when
            // they are clicked, so they always use the ids of the article bound most recently.
            List<Article.SpecialBean> labels = data.getSpecial();
            ((ArticleViewHolder) holder).specialIds.clear();
            for (Article.SpecialBean label : labels) {
                ((ArticleViewHolder) holder).specialIds.add(label.getId());
            }
            ((ArticleViewHolder) holder).countLayout.setVisibility(View.GONE);
            // One to four labels fill that many label views. Five or more show the first three
            // plus the more view, which opens the article itself instead of a topic. For example,
            // six labels show label0 to label2 and labelMoreView.
            switch (labels.size()) {
                case 0:
                    ((ArticleViewHolder) holder).countLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(labels.get(0).getTitle());
                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the topic screen with the id at this index of the holder's
                            // specialIds.
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(labels.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1View.setText(labels.get(1).getTitle());
                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    break;
                case 3:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(labels.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1View.setText(labels.get(1).getTitle());
                    ((ArticleViewHolder) holder).label2View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label2View.setText(labels.get(2).getTitle());
                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((ArticleViewHolder) holder).label2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    break;
                case 4:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(labels.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1View.setText(labels.get(1).getTitle());
                    ((ArticleViewHolder) holder).label2View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label2View.setText(labels.get(2).getTitle());
                    ((ArticleViewHolder) holder).label3View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label3View.setText(labels.get(3).getTitle());
                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((ArticleViewHolder) holder).label2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    ((ArticleViewHolder) holder).label3View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(3)));
                        }
                    });
                    break;
                default:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(labels.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1View.setText(labels.get(1).getTitle());
                    ((ArticleViewHolder) holder).label2View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label2View.setText(labels.get(2).getTitle());
                    ((ArticleViewHolder) holder).labelMoreView.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((ArticleViewHolder) holder).label2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    ((ArticleViewHolder) holder).labelMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The overflow view opens the article detail, passing the article id
                            // and the author's nickname from getUser(), which must be non-null.
                            context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id", data.getId()).putExtra("NAME", data.getUser().getNickName()));
                        }
                    });
                    break;
            }
            ((ArticleViewHolder) holder).timeView.setText(DateUtil.formatFeedTime(data.getPublishTime()));
        } else if (holder instanceof MyPersonalHomePageAdapterNew.MoreViewHolder) {
            ((MyPersonalHomePageAdapterNew.MoreViewHolder) holder).textView.setText("" + items.get(position));
        } else if (holder instanceof MyPersonalHomePageAdapterNew.PrivateFalseViewHolder) {
            ((PrivateFalseViewHolder) holder).attentionCountView.setText("" + items.get(position));
        } else if (holder instanceof HasTitleViewHolder) {
            // Titled article card: an avatar, a name, an optional VIP icon, a title, one picture,
            // counts and at most two topic labels plus an overflow marker.
            Article data = (Article) items.get(position);
            ((HasTitleViewHolder) holder).nameView.setText(data.getName());
            // The VIP icon is changed only when getRole() is not null. With a null role, the icon
            // keeps whatever visibility the recycled holder last had. The comparison unboxes the
            // role and tests it against 3.
            if (data.getUser().getRole() != null) {
                if (data.getUser().getRole() == 3) {
                    ((HasTitleViewHolder) holder).vipIcon.setVisibility(View.VISIBLE);
                } else {
                    ((HasTitleViewHolder) holder).vipIcon.setVisibility(View.GONE);
                }
            }
            // With no avatar URL, the article placeholder resource is loaded, which also replaces
            // any avatar left from recycling.
            if (data.getHeadImgUrl() == null || data.getHeadImgUrl().length() == 0) {
                Glide.with(context).load(R.mipmap.article_place_holder).into(((HasTitleViewHolder) holder).avatarView);
            } else {
                if (data.getHeadImgUrl().startsWith("http")) {
                    Glide.with(context).load(data.getHeadImgUrl()).into(((HasTitleViewHolder) holder).avatarView);
                } else {
                    Glide.with(context).load("http://images.example/" + data.getHeadImgUrl()).into(((HasTitleViewHolder) holder).avatarView);
                }
            }
            ((HasTitleViewHolder) holder).titleView.setText(data.getTitle());
            // Only the first picture is shown, loaded with the placeholder options.
            if (data.getPictures().size() != 0) {
                if (data.getPictures().get(0).startsWith("http")) {
                    // The listener is attached only on the absolute-URL path. It logs failures and
                    // changes nothing else.
                    Glide.with(context).applyDefaultRequestOptions(placeholderOptions).load(data.getPictures().get(0)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.w("TAG", "onLoadFailed: " + e);
                            // Returning false lets Glide go on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable on the target as
                            // usual.
                            return false;
                        }
                    }).into(((HasTitleViewHolder) holder).pictureView);
                } else {
                    Glide.with(context).applyDefaultRequestOptions(placeholderOptions).load("http://images.example/" + data.getPictures().get(0)).into(((HasTitleViewHolder) holder).pictureView);
                }
            } else {
                // No pictures: a placeholder from PlaceholderUtil fills the image slot instead
                // of leaving it empty.
                Glide.with(context).load(PlaceholderUtil.randomPlaceholder()).into(((HasTitleViewHolder) holder).pictureView);
            }
            // A zero count hides the whole comment block rather than showing "0"; the favourite
            // block below follows the same rule.
            if (data.getCommentsCount() == 0) {
                ((HasTitleViewHolder) holder).commentsLayout.setVisibility(View.GONE);
            } else {
                ((HasTitleViewHolder) holder).commentsLayout.setVisibility(View.VISIBLE);
                ((HasTitleViewHolder) holder).commentsCountView.setText(data.getCommentsCount() + "");
            }
            if (data.getFavoriteCount() == 0) {
                ((HasTitleViewHolder) holder).favoriteLayout.setVisibility(View.GONE);
            } else {
                ((HasTitleViewHolder) holder).favoriteLayout.setVisibility(View.VISIBLE);
                ((HasTitleViewHolder) holder).favoriteCountView.setText(data.getFavoriteCount() + "");
            }
            ((HasTitleViewHolder) holder).timeView.setText(DateUtil.formatFeedTime(data.getPublishTime()));
            // All three label views are hidden before the switch below decides which ones to show
            // again.
            for (TextView rMImageView : ((HasTitleViewHolder) holder).labelViews) {
                rMImageView.setVisibility(View.GONE);
            }
            List<Article.SpecialBean> labels = data.getSpecial();
            // The ids are cleared before refilling so that the indexes used by the click listeners
            // match this article's labels.
            if (((HasTitleViewHolder) holder).specialIds.size() != 0) {
                ((HasTitleViewHolder) holder).specialIds.clear();
            }
            for (Article.SpecialBean label : labels) {
                ((HasTitleViewHolder) holder).specialIds.add(label.getId());
            }
            ((HasTitleViewHolder) holder).labelLayout.setVisibility(View.VISIBLE);
            ((HasTitleViewHolder) holder).label1View.setVisibility(View.VISIBLE);

            // Zero labels hide the row. One or two labels show that many. Three or more show two
            // labels plus an overflow marker that opens the article.
            switch (labels.size()) {
                case 0:
                    ((HasTitleViewHolder) holder).labelLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    ((HasTitleViewHolder) holder).label1View.setVisibility(View.GONE);
                    ((HasTitleViewHolder) holder).specialIds.add(labels.get(0).getId());
                    ((HasTitleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label0View.setText(labels.get(0).getTitle());
                    ((HasTitleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    ((HasTitleViewHolder) holder).labelMoreView.setVisibility(View.GONE);
                    ((HasTitleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label0View.setText(labels.get(0).getTitle());
                    ((HasTitleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label1View.setText(labels.get(1).getTitle());
                    ((HasTitleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((HasTitleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    break;
                default:
                    ((HasTitleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label0View.setText(labels.get(0).getTitle());
                    ((HasTitleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label1View.setText(labels.get(1).getTitle());
                    ((HasTitleViewHolder) holder).labelMoreView.setVisibility(View.VISIBLE);
                    // Marker text depends on the label count: exactly 3 labels gives "1+", and 4
                    // or more gives "2+".
                    if (labels.size() != 3) {
                        ((HasTitleViewHolder) holder).labelMoreView.setText("2+");
                    } else {
                        ((HasTitleViewHolder) holder).labelMoreView.setText("1+");
                    }
                    ((HasTitleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((HasTitleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((HasTitleViewHolder) holder).labelMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Beyond the id and nickname, this intent also carries a "smooth"
                            // extra.
                            context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id", data.getId()).putExtra("smooth", "smooth").putExtra("NAME", data.getUser().getNickName()));
                        }
                    });
                    break;
            }
            // Read once per bind and captured by the runnable below, which runs after layout.
            final int screenWidth = ScreenUtil.getScreenWidth(context);

            // After layout, collapse the second label into "1+" when the labels do not fit the row
            ((HasTitleViewHolder) holder).labelLayout.post(new Runnable() {
                // Widths are read inside post() because a view that has not been laid out yet
                // reports a width of 0. Views that are GONE also measure 0 here, so only the
                // labels that are shown count toward the total.
                @Override
                public void run() {
                    ((HasTitleViewHolder) holder).labelWidth0 = ((HasTitleViewHolder) holder).label0View.getWidth();
                    ((HasTitleViewHolder) holder).labelWidth1 = ((HasTitleViewHolder) holder).label1View.getWidth();
                    ((HasTitleViewHolder) holder).labelWidthMore = ((HasTitleViewHolder) holder).labelMoreView.getWidth();

                    // The limit is the screen width minus 100dp. For example, a 1080px screen at
                    // density 3 gives 1080 − 300 = 780px. Label widths of 300 + 320 + 200 = 820px
                    // exceed that, so label1 is hidden and the marker shows "1+".
                    if (((HasTitleViewHolder) holder).labelWidth0 + ((HasTitleViewHolder) holder).labelWidth1 + ((HasTitleViewHolder) holder).labelWidthMore > (screenWidth-ScreenUtil.dp2px(context, 100f))) {
                        ((HasTitleViewHolder) holder).label1View.setVisibility(View.GONE);
                        ((HasTitleViewHolder) holder).labelMoreView.setVisibility(View.VISIBLE);
                        ((HasTitleViewHolder) holder).labelMoreView.setText("1+");
                        ((HasTitleViewHolder) holder).labelMoreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This replacement listener opens the same article detail as the
                                // overflow listener set in the switch above.
                                context.startActivity(new Intent(context, ArticleDetailActivity
                                        .class)
                                        .putExtra("id", data.getId()).putExtra("smooth", "smooth").putExtra("NAME", data.getUser().getNickName()));
                            }
                        });
                    }
                }
            });
        } else if (holder instanceof NoTitleViewHolder) {
            // Untitled article card: the digest becomes the body text, and the picture area
            // switches between a nine-grid, a single sized image, and a video preview.
            Article data = (Article) items.get(position);
            ((NoTitleViewHolder) holder).nameView.setText(data.getName());
            if (data.getUser().getRole() != null) {
                if (data.getUser().getRole() == 3) {
                    ((NoTitleViewHolder) holder).vipIcon.setVisibility(View.VISIBLE);
                } else {
                    ((NoTitleViewHolder) holder).vipIcon.setVisibility(View.GONE);
                }
            }
            if (data.getHeadImgUrl() == null || data.getHeadImgUrl().length() == 0) {
                // With no avatar URL, the background resource is loaded in place of a remote
                // avatar.
                Glide.with(context).load(R.mipmap.background_temp).into(((NoTitleViewHolder) holder).avatarView);
            } else {
                if (data.getHeadImgUrl().startsWith("http")) {
                    Glide.with(context).load(data.getHeadImgUrl()).into(((NoTitleViewHolder) holder).avatarView);
                } else {
                    Glide.with(context).load("http://images.example/" + data.getHeadImgUrl()).into(((NoTitleViewHolder) holder).avatarView);
                }
            }
            if (data.getUser().getRole() != null) {
                if (data.getUser().getRole() == 3) {
                    ((NoTitleViewHolder) holder).vipIcon.setVisibility(View.VISIBLE);
                } else {
                    ((NoTitleViewHolder) holder).vipIcon.setVisibility(View.GONE);
                }
            }
            // getDigest() must not be null. An empty digest hides the content view so that the
            // card collapses.
            if (data.getDigest().length() == 0) {
                ((NoTitleViewHolder) holder).contentView.setVisibility(View.GONE);
            } else {
                ((NoTitleViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).contentView.setText(data.getDigest());
            }
            if (data.getCommentsCount() == 0) {
                ((NoTitleViewHolder) holder).commentsLayout.setVisibility(View.GONE);
            } else {
                ((NoTitleViewHolder) holder).commentsLayout.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).commentsCountView.setText(data.getCommentsCount() + "");
            }
            if (data.getFavoriteCount() == 0) {
                ((NoTitleViewHolder) holder).favoriteLayout.setVisibility(View.GONE);
            } else {
                ((NoTitleViewHolder) holder).favoriteLayout.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).favoriteCountView.setText(data.getFavoriteCount() + "");
            }
            ((NoTitleViewHolder) holder).timeView.setText(DateUtil.formatFeedTime(data.getPublishTime()));
            // Picture layout is chosen by count. More than one picture uses the grid. Exactly one
            // picture, in an article without the video flag, gets a single image sized by its
            // ratio. Anything else empties the container. The video block further down can still
            // take over the container.
            if (data.getPictures().size() > 1) {
                ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).imageContainer.setVisibility(View.GONE);

                ((NoTitleViewHolder) holder).imageGrid.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                    @Override
                    public void onImageClick(int position, View view) {
                        List imageUrls = new ArrayList<>();
                        for (String url : data.getPictures()) {
                            if (url.startsWith("http")) {
                                imageUrls.add(Uri.parse(url));
                                continue;
                            }
                            imageUrls.add(Uri.parse("http://images.example/" + url));
                        }
                        (imageWatcher).show(((NoTitleViewHolder) holder).imageGrid.getImageViews().get(position), ((NoTitleViewHolder) holder).imageGrid.getImageViews(), imageUrls);
                    }
                });

                ((NoTitleViewHolder) holder).imageGrid.setAdapter(new ImageGridAdapter(context, articleOptions, imageManager, data.getPictures()));
            } else if (data.getPictures().size() == 1 && !data.isContainQiNiuVideo()) {
                // The ratio is treated as width over height. For a ratio of 1 or less, the height
                // is fixed at 175dp and the width is scaled. At density 2, 175dp is 350px, so a
                // ratio of 0.5 gives a 175 × 350 px image.
                if (data.getSingleImageRatio() <= 1) {
                    ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.GONE);
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    ((NoTitleViewHolder) holder).imageContainer.setVisibility(View.VISIBLE);
                    // A new image view is created on every bind. The container's click handler
                    // later reads it back as child 0.
                    RoundRectImageView iv = new RoundRectImageView(context);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);

                    // A processing query string is appended to the stored picture path.
                    // Relative paths get the image host prefix, as elsewhere.
                    Glide.with(context).applyDefaultRequestOptions(articleOptions).load((data.getPictures().get(0).startsWith("http") ? "" : "http://images.example/") + data.getPictures().get(0) + "?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim").into(iv);
                    RelativeLayout.LayoutParams params;

                    // A ratio of 0 produces a 175dp square instead of a zero-width view.
                    if (data.getSingleImageRatio() == 0.0) {
                        params = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175f), ScreenUtil.dp2px(context, 175f));
                    } else {
                        params = new RelativeLayout.LayoutParams((int) (ScreenUtil.dp2px(context, 175f) * data.getSingleImageRatio()), ScreenUtil.dp2px(context, 175f));
                    }
                    ((NoTitleViewHolder) holder).imageGrid.setAdapter(new ImageGridAdapter(context, articleOptions, imageManager, data.getPictures()));
                    // The single image is left-aligned, and setMargins takes raw pixels, so the
                    // vertical margins are 10px whatever the screen density.
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(0, 10, 0, 10);
                    ((NoTitleViewHolder) holder).imageContainer.addView(iv, params);
                } else if (data.getSingleImageRatio() > 1) {
                    ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.GONE);
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    ((NoTitleViewHolder) holder).imageContainer.setVisibility(View.VISIBLE);
                    RoundRectImageView iv = new RoundRectImageView(context);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);

                    Glide.with(context).applyDefaultRequestOptions(articleOptions).load((data.getPictures().get(0).startsWith("http") ? "" : "http://images.example/") + data.getPictures().get(0) + "?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim").into(iv);
                    // For a ratio above 1, the width is fixed at 175dp and the height is divided
                    // by the ratio. At density 2 a ratio of 2 gives 350 × 175 px, centred
                    // horizontally.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175f), (int) (ScreenUtil.dp2px(context, 175f) / data.getSingleImageRatio()));
                    ((NoTitleViewHolder) holder).imageGrid.setAdapter(new ImageGridAdapter(context, articleOptions, imageManager, data.getPictures()));
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.setMargins(0, 10, 0, 10);
                    ((NoTitleViewHolder) holder).imageContainer.addView(iv, params);
                }
            } else {
                ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.GONE);
            }

            // A video article always shows the preview container and hides the grid, overriding
            // whatever the picture layout did above. The preview is sized by the video ratio using
            // the same rules as a single image.
            if (data.isContainQiNiuVideo()) {
                ((NoTitleViewHolder) holder).imageGrid.setVisibility(View.GONE);
                ((NoTitleViewHolder) holder).imageContainer.setVisibility(View.VISIBLE);
                // A video ratio of 0 gives a left-aligned 175dp square.
                if (data.getSingleVideoRatio() == 0.0) {
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();

                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    // The preview image is loaded from the video URL with a fixed query string
                    // appended.
                    Glide.with(context).applyDefaultRequestOptions(articleOptions).load(data.getSingleQiNiuVideoUrl() + "?vframe/jpg/offset/0").into(imageView);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175f), ScreenUtil.dp2px(context, 175f));
                    params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params1.setMargins(0, 10, 0, 10);

                    // The play icon is added after the preview, and a RelativeLayout draws later
                    // children on top, so the 35dp icon sits over the centre of the preview.
                    com.rey.material.widget.ImageView imageViewPlay = new com.rey.material.widget.ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    Glide.with(context).load(R.mipmap.play_video).into(imageViewPlay);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35f), ScreenUtil.dp2px(context, 35f));
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView, params1);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageViewPlay, params2);
                } else if (data.getSingleVideoRatio() <= 1) {
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();

                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    // Unlike the other two video branches, this load sets no option set, so it
                    // keeps the placeholder and caching left on this Glide request manager.
                    Glide.with(context).load(data.getSingleQiNiuVideoUrl() + "?vframe/jpg/offset/0").into(imageView);
                    // A video ratio between 0 and 1 scales the width and keeps the height at
                    // 175dp, left-aligned.
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (ScreenUtil.dp2px(context, 175f) * data.getSingleVideoRatio()), ScreenUtil.dp2px(context, 175f));
                    params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params1.setMargins(0, 10, 0, 10);

                    com.rey.material.widget.ImageView imageViewPlay = new com.rey.material.widget.ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    Glide.with(context).load(R.mipmap.play_video).into(imageViewPlay);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35f), ScreenUtil.dp2px(context, 35f));
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView, params1);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageViewPlay, params2);
                } else if (data.getSingleVideoRatio() > 1) {
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();

                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    Glide.with(context).applyDefaultRequestOptions(articleOptions).load(data.getSingleQiNiuVideoUrl() + "?vframe/jpg/offset/0").into(imageView);
                    // A video ratio above 1 keeps the width at 175dp and divides the height by the
                    // ratio, centred horizontally.
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175f), (int) (ScreenUtil.dp2px(context, 175f) / data.getSingleVideoRatio()));
                    params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params1.setMargins(0, 10, 0, 10);

                    com.rey.material.widget.ImageView imageViewPlay = new com.rey.material.widget.ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    Glide.with(context).load(R.mipmap.play_video).into(imageViewPlay);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35f), ScreenUtil.dp2px(context, 35f));
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView, params1);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageViewPlay, params2);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Strings are matched by content and checked in order. A string containing the all-albums
        // phrase gives 1 even if it also contains "private"; otherwise "private" gives 7, and any
        // other string gives 0. Articles are split by whether the title is empty, and getTitle()
        // must not be null.
        Object o = items.get(position);
        if (o instanceof String) {
            if (((String) o).contains("全部专辑")) {
                return 1;
            } else if (((String) o).contains("private")) {
                return 7;
            }
            return 0;
        } else if (o instanceof Album) {
            return 3;
        } else if (o instanceof Article) {
            if (((Article) o).getTitle().length() == 0) {
                return 6;
            }
            return 5;
        } else if (o instanceof Integer) {
            return 8;
        }
        // Elements of any other class are treated as "more" rows.
        return 1;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it reflects caller changes right away,
        // even before notify is called.
        return items.size();
    }

    /**
     * Can be replaced or set to null at any time, because the listener is read when a click
     * happens, not when the holder is created.
     */
    public void setMoreListener(MyPersonalHomePageAdapterNew.OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Holds the untitled article card's views, found once per inflated layout. Its click listeners
     * find their Article through getLayoutPosition() when clicked, not through a value captured at
     * bind time.
     */
    public class NoTitleViewHolder extends RecyclerView.ViewHolder {
        private NineGridView imageGrid;
        private RelativeLayout imageContainer;
        private CircleImageView avatarView;
        private ImageView vipIcon;
        private TextView nameView;
        private android.widget.TextView timeView, contentView;
        private TextView commentsCountView;
        private TextView favoriteCountView;
        private LinearLayout commentsLayout;
        private LinearLayout favoriteLayout;
        private LinearLayout contentLayout;

        public NoTitleViewHolder(final View itemView) {
            super(itemView);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.ll_img);
            imageGrid = (NineGridView) itemView.findViewById(R.id.nine_grid_view);
            commentsLayout = (LinearLayout) itemView.findViewById(R.id.ll_comments_count1);
            favoriteLayout = (LinearLayout) itemView.findViewById(R.id.ll_favorite_count1);
            commentsCountView = (TextView) itemView.findViewById(R.id.tv_comments_count1);
            favoriteCountView = (TextView) itemView.findViewById(R.id.tv_favorite_count1);
            vipIcon = (ImageView) itemView.findViewById(R.id.img_vip);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            timeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            contentView = (android.widget.TextView) itemView.findViewById(R.id.tv_content);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);

            // An empty listener still makes the view clickable. Taps on the name, and on the
            // avatar below, are therefore consumed and do not open the article through the row's
            // listener.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the article detail with the id and the author's nickname, looking the
                    // element up twice at the current layout position.
                    context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id", ((Article) items.get(getLayoutPosition())).getId()).putExtra("NAME", ((Article) items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
            // A picture article opens the viewer with every picture URI but uses only child 0 as
            // the source view. A video article plays the video URL instead. Child 0 is the preview
            // or image view in both cases, because bind always adds it first.
            imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!((Article) items.get(getLayoutPosition())).isContainQiNiuVideo()) {
                        List imageUrls = new ArrayList<>();
                        for (String url : ((Article) items.get(getLayoutPosition())).getPictures()) {
                            if (url.startsWith("http")) {
                                imageUrls.add(Uri.parse(url));
                                continue;
                            }
                            imageUrls.add(Uri.parse("http://images.example/" + url));
                        }
                        SparseArray<ImageView> imageViews = new SparseArray<>();
                        // Only the one visible image is registered under key 0, even when the URI
                        // list holds more pictures.
                        imageViews.put(0, (ImageView) imageContainer.getChildAt(0));
                        imageWatcher.show((ImageView) imageContainer.getChildAt(0), imageViews, imageUrls);
                    } else {
                        // Passes the raw video URL, without the preview query string added during
                        // binding.
                        context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("url", ((Article) items.get(getLayoutPosition())).getSingleQiNiuVideoUrl()));
                    }
                }
            });
        }
    }

    /**
     * Holds the titled article card's views. The label widths are written by the runnable posted
     * during bind and read in that same runnable.
     */
    public class HasTitleViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout labelLayout;
        private TextView label0View, label1View, labelMoreView;
        private ImageView pictureView;
        private LinearLayout commentsLayout;
        private LinearLayout favoriteLayout;
        private TextView commentsCountView;
        private TextView favoriteCountView;
        private ImageView vipIcon;
        private TextView nameView;
        private CircleImageView avatarView;
        private android.widget.TextView timeView;
        private android.widget.TextView titleView;
        private TextView[] labelViews;
        /**
         * The topic ids for the labels shown, rebuilt on each bind and indexed by position by the
         * label click listeners.
         */
        private List<String> specialIds = new ArrayList<>();
        private int labelWidth0, labelWidth1, labelWidthMore;

        public HasTitleViewHolder(View itemView) {
            super(itemView);

            labelLayout = (LinearLayout) itemView.findViewById(R.id.ll_label);
            label0View = (TextView)itemView.findViewById(R.id.tv_label0);
            label1View = (TextView)itemView.findViewById(R.id.tv_label1);
            labelMoreView = (TextView) itemView.findViewById(R.id.tv_label_more);
            // Lets the bind loop hide every label view in one pass before showing the ones it
            // needs.
            labelViews = new TextView[]{label0View,label1View, labelMoreView};

            pictureView = (ImageView) itemView.findViewById(R.id.img);
            commentsLayout = (LinearLayout) itemView.findViewById(R.id.ll_comments_count1);
            favoriteLayout = (LinearLayout) itemView.findViewById(R.id.ll_favorite_count1);
            commentsCountView = (TextView) itemView.findViewById(R.id.tv_comments_count1);
            favoriteCountView = (TextView) itemView.findViewById(R.id.tv_favorite_count1);
            vipIcon = (ImageView) itemView.findViewById(R.id.img_vip);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            timeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);

            // As in the untitled holder, these empty listeners keep taps on the name and avatar
            // from reaching the row's click listener.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the article detail with the id and the author's nickname, looked up at
                    // click time.
                    context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id", ((Article) items.get(getLayoutPosition())).getId()).putExtra("NAME", ((Article) items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
        }
    }

    /**
     * Holds the older article layout, with four topic label views and an overflow view. All five
     * sit in labelViews so they can be reset together.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout countLayout;
        private TextView commentsCountView;
        private TextView favoriteCountView;
        private TextView nameView;
        private CircleImageView avatarView;
        private android.widget.TextView timeView;
        private com.rey.material.widget.ImageView moneyIcon;
        private com.rey.material.widget.ImageView videoIcon;
        private com.rey.material.widget.ImageView pictureIcon;
        private android.widget.TextView titleView;
        private android.widget.TextView digestView;
        private RoundRectImageView photoView;
        private TextView label0View, label1View, label2View, label3View, labelMoreView;
        private TextView commentsCountLabel;
        private TextView favoriteCountLabel;
        private TextView[] labelViews;
        private RelativeLayout hotCommentLayout;
        private List<String> specialIds = new ArrayList<>();

        public ArticleViewHolder(final View itemView) {
            super(itemView);

            countLayout = (LinearLayout) itemView.findViewById(R.id.ll_count);
            commentsCountView = (TextView) itemView.findViewById(R.id.tv_comments_count1);
            favoriteCountView = (TextView) itemView.findViewById(R.id.tv_favorite_count1);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            timeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            moneyIcon = (com.rey.material.widget.ImageView) itemView.findViewById(R.id.img_money);
            videoIcon = (com.rey.material.widget.ImageView) itemView.findViewById(R.id.img_video);
            pictureIcon = (com.rey.material.widget.ImageView) itemView.findViewById(R.id.img_picture);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            digestView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            photoView = (RoundRectImageView) itemView.findViewById(R.id.img_photo);
            label0View = (TextView) itemView.findViewById(R.id.tv_label0);
            label1View = (TextView) itemView.findViewById(R.id.tv_label1);
            label2View = (TextView) itemView.findViewById(R.id.tv_label2);
            label3View = (TextView) itemView.findViewById(R.id.tv_label3);
            labelMoreView = (TextView) itemView.findViewById(R.id.tv_label_more);
            // Order matters only for the reset loop; the bind code addresses each label view by
            // its field.
            labelViews = new TextView[]{label0View, label1View, label2View, label3View, labelMoreView};
            commentsCountLabel = (TextView) itemView.findViewById(R.id.tv_comments_count);
            favoriteCountLabel = (TextView) itemView.findViewById(R.id.tv_favorite_count);
            hotCommentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hot_comment);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other article holders, this one sends the article's own name as
                    // the "NAME" extra, not the user's nickname.
                    context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id", ((Article) items.get(getLayoutPosition())).getId()).putExtra("NAME", ((Article) items.get(getLayoutPosition())).getName()));
                }
            });
        }
    }

    /**
     * Holds an album row. A click opens the album detail with the Album id found at the current
     * layout position.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView avatarView;
        private android.widget.TextView nameView;
        private android.widget.TextView titleView;
        private android.widget.TextView attentionView;
        private android.widget.TextView articleCountView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            avatarView = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.tv_name);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            attentionView = (android.widget.TextView) itemView.findViewById(R.id.tv_attention_num);
            articleCountView = (android.widget.TextView) itemView.findViewById(R.id.tv_article_num);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MyAlbumDetailActivity.class).putExtra("id", ((Album) items.get(getLayoutPosition())).getId()));
                }
            });
        }
    }

    /**
     * A section title row with text only and no click handling.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView textView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            textView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * A "more" row, also used for view types without a layout of their own. A click is passed to
     * the adapter's listener, if one is set.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder {

        private android.widget.TextView textView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            textView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null)
                        moreListener.onMoreClick();
                }
            });
        }
    }

    /**
     * Callback for clicks on any row bound through MoreViewHolder.
     */
    public interface OnMoreClickListener {
        void onMoreClick();
    }

    /**
     * A click on this row only shows a fixed toast message. It starts no activity.
     */
    public class PrivateTrueViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView attentionCountView;

        public PrivateTrueViewHolder(final View itemView) {
            super(itemView);
            attentionCountView = (android.widget.TextView) itemView.findViewById(R.id.tv_attention_special_count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showToast("订阅的专辑");
                }
            });
        }
    }

    /**
     * Shows the subscription count from an Integer element. Clicks open the subscribed albums
     * screen.
     */
    public class PrivateFalseViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView attentionCountView;

        public PrivateFalseViewHolder(final View itemView) {
            super(itemView);
            attentionCountView = (android.widget.TextView) itemView.findViewById(R.id.tv_attention_special_count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转至订阅的专辑
                    if (GoldenBallApplication.userInfo != null) {
                        // Runs only when GoldenBallApplication.userInfo is set; otherwise the
                        // click does nothing.
                        context.startActivity(new Intent(context, SubAlbumActivity.class));
                    }
                }
            });
        }
    }
}
