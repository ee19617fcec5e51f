/*
 * Backs a RecyclerView of search results that mixes section-title strings, cut-off strings or
 * SearchMore rows, Album, Article and User objects, and a bottom marker string. getItemViewType
 * turns each item's runtime type and content into an integer code, and onCreateViewHolder inflates
 * the layout for that code. onBindViewHolder picks its branch by the holder's class and casts the
 * item at that position, so these three methods must agree on every mapping. Click listeners are
 * set once in each holder's constructor and look the item up again by layout position when
 * clicked. They then start an activity or call the OnSearchItemActionListener, and every holder
 * shares the items list, the context and the Glide request options.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.activity.VideoPlayActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.HotCommentBean;
import com.talrelix.moneyball.bean.SearchMore;
import com.talrelix.moneyball.bean.User;
import com.talrelix.moneyball.view.NineGridView;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.load.DataSource;
import unnamed.DeviceUtils;
import unnamed.DateUtil;
import unnamed.ImageGridAdapter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import unnamed.PlaceholderUtil;
import unnamed.ScreenUtil;

/**
 * 搜索适配器
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating, for every Glide request, for screen-size and dp conversions, and as the
     * source of every Intent and startActivity call, so it must be able to start activities.
     */
    private Context context;
    /**
     * Raw list of mixed element types. The constructor keeps the caller's list object itself when
     * it is non-null, so later changes the caller makes to that list are what getItemCount,
     * binding and the click handlers read.
     */
    private List items;
    /**
     * Only used by NoTitleViewHolder rows, to open full-screen viewing of an article's pictures
     * from the nine-grid or from the single image.
     */
    private ImageWatcherHelper imageWatcherHelper;
    /**
     * May stay null. Every call site checks it first, so follow and "more" clicks do nothing until
     * setActionListener supplies one.
     */
    private OnSearchItemActionListener actionListener;
    private LayoutInflater inflater;
    /**
     * Not applied to any request here. It is passed into each ImageGridAdapter built for the
     * nine-grid, together with imageLoader.
     */
    private final RequestOptions errorOptions;
    /**
     * Taken from DeviceUtils.getInstance() in the constructor and used only as an argument to
     * ImageGridAdapter.
     */
    private DeviceUtils imageLoader;
    /**
     * Default options for HasTitle cover images, including the no-picture case that loads a random
     * placeholder through them.
     */
    private final RequestOptions articleOptions;
    /**
     * Default options for the avatar requests of both new-style article layouts.
     */
    private RequestOptions avatarOptions;

    public SearchAdapter(List items, Context context, ImageWatcherHelper imageWatcherHelper) {
        // A null argument becomes an empty CopyOnWriteArrayList, so getItemCount returns 0 instead
        // of failing on a null list.
        this.items = (items == null) ? new CopyOnWriteArrayList() : items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        errorOptions = new RequestOptions();
        errorOptions.dontAnimate();
        errorOptions.placeholder(R.mipmap.error_picture);
        avatarOptions = new RequestOptions();
        avatarOptions.dontAnimate();
        avatarOptions.placeholder(R.mipmap.avatar_place_holder);
        articleOptions = new RequestOptions();
        articleOptions.dontAnimate();
        articleOptions.placeholder(R.mipmap.article_place_holder);
        imageLoader = DeviceUtils.getInstance();
        this.imageWatcherHelper = imageWatcherHelper;
    }

    /**
     * Inflates one layout per code from getItemViewType: 0 section title, 1 cut-off or "more" row,
     * 2 the older article row, 3 album, 4 user, 5 article with title, 6 article without title, 11
     * bottom spacer. Each layout is inflated with attachToRoot false, as RecyclerView requires.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new TitleViewHolder(inflater.inflate(R.layout.search_title_item, parent, false));
                break;
            case 1:
                holder = new MoreViewHolder(inflater.inflate(R.layout.cut_off_item, parent, false));
                break;
            case 2:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.article_item, parent, false));
                break;
            case 3:
                holder = new AlbumViewHolder(inflater.inflate(R.layout.album_recommend_item, parent, false));
                break;
            case 4:
                holder = new UserViewHolder(inflater.inflate(R.layout.attention_item, parent, false));
                break;
            //新版的文章
            case 5:
                holder = new HasTitleViewHolder(inflater.inflate(R.layout.article_item_new_has_title, parent, false));
                break;
            case 6:
                holder = new NoTitleViewHolder(inflater.inflate(R.layout.article_item_new_no_title, parent, false));
                break;
            case 11:
                holder = new BottomViewHolder(inflater.inflate(R.layout.search_bottom, parent, false));
                break;

        }
        // Codes not listed in the switch, for example 7, fall back to the cut-off row, so this
        // method never returns null despite its NonNull contract.
        if (holder == null) {
            holder = new MoreViewHolder(inflater.inflate(R.layout.cut_off_item, parent, false));
        }
        return holder;
    }

    /**
     * Dispatch is on the holder's class, not on the view type. Each branch casts
     * items.get(position) to the type that getItemViewType used to choose that holder, so changing
     * the mapping in one place without the other raises a ClassCastException here. Views are
     * recycled, so each branch sets or resets every field it touches.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleView.setText(items.get(position) + "");
        } else if (holder instanceof AlbumViewHolder) {
            // Only Album items get code 3, so this cast holds while getItemViewType keeps that
            // mapping.
            Album album = (Album) items.get(position);
            // With a null or empty image source no request is started and the cover view is left
            // as it is.
            if (album.getImgSrc() != null && album.getImgSrc().length() != 0) {
                // Absolute sources starting with "http" load as given. Any other value is treated
                // as a path and appended to the fixed image host prefix, the same rule the article
                // and avatar branches use.
                if (album.getImgSrc().startsWith("http")) {
                    Glide.with(context)
                            .load(album.getImgSrc())
                            .into(((AlbumViewHolder) holder).coverView);
                } else {
                    Glide.with(context)
                            .load("http://image.sportsapp.example/" + album.getImgSrc())
                            .into(((AlbumViewHolder) holder).coverView);
                }
            }
            ((AlbumViewHolder) holder).nameView.setText(album.getTitle() + "");
            // A null description is written as empty text rather than skipped, so a recycled row
            // does not keep the previous album's description.
            if (album.getDesc() != null) {
                ((AlbumViewHolder) holder).titleView.setText(album.getDesc());
            } else {
                ((AlbumViewHolder) holder).titleView.setText("");
            }
            // Shows the subscribe label and selected state from the album's attention flag. The
            // flag is sent back to the listener on click from AlbumViewHolder.
            setSubscribeState(album.isAttention(), ((AlbumViewHolder) holder).attentionView);
        } else if (holder instanceof ArticleViewHolder) {
            // Reached only for holders created for view type 2. This layout hides its hot-comment
            // block every time, and it requires getUser(), getPictures() and getSpecial() to be
            // non-null.
            final Article article = (Article) items.get(position);
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            articleViewHolder.hotCommentLayout.setVisibility(View.GONE);
            articleViewHolder.nameView.setText(article.getUser().getNickName());

            // Without an avatar URL no load starts, so the previous image stays. This branch loads
            // the URL as given, with no host prefix for relative paths.
            if (article.getUser().getHeadImgUrl() != null && article.getUser().getHeadImgUrl().length() != 0) {
                Glide.with(context)
                        .load(article.getUser().getHeadImgUrl())
                        .into(articleViewHolder.avatarView);
            }

            // Counts are concatenated with an empty string so that setText receives a
            // CharSequence; passing the bare int would be read as a resource id.
            articleViewHolder.commentsCountView.setText(article.getCommentsCount() + "");
            articleViewHolder.favoriteCountView.setText(article.getFavoriteCount() + "");
            articleViewHolder.titleView.setText(article.getTitle());
            articleViewHolder.textView.setText(article.getDigest());

            // Paid articles (isFree false) show the money icon. The picture and video icons below
            // follow the same show-when-true pattern.
            if (article.isFree()) {
                articleViewHolder.moneyIcon.setVisibility(View.GONE);
            } else {
                articleViewHolder.moneyIcon.setVisibility(View.VISIBLE);
            }

            if (!article.isContainPicture()) {
                articleViewHolder.pictureIcon.setVisibility(View.GONE);
            } else {
                articleViewHolder.pictureIcon.setVisibility(View.VISIBLE);
            }

            if (!article.isContainVideo()) {
                articleViewHolder.videoIcon.setVisibility(View.GONE);
            } else {
                articleViewHolder.videoIcon.setVisibility(View.VISIBLE);
            }

            // Only the first picture is shown. With an empty list the photo view is hidden, so the
            // layout collapses instead of showing a recycled image.
            if (article.getPictures().size() != 0) {
                articleViewHolder.photoView.setVisibility(View.VISIBLE);
                if (article.getPictures().get(0).startsWith("http")) {
                    Glide.with(context)
                            .load(article.getPictures().get(0))
                            .into(articleViewHolder.photoView);
                } else {
                    Glide.with(context)
                            .load("http://image.sportsapp.example/" + article.getPictures().get(0))
                            .into(articleViewHolder.photoView);
                }
            } else {
                articleViewHolder.photoView.setVisibility(View.GONE);
            }

            // All four label views are hidden first, so the switch below only has to make visible
            // the ones the current article needs.
            for (TextView labelView : articleViewHolder.labelViews) {
                labelView.setVisibility(View.GONE);
            }

            // The holder keeps its own copy of the special ids, rebuilt on every bind. The label
            // click listeners read specialIds at click time, not at bind time, so a reused holder
            // always opens the ids of the article it currently shows.
            final List<Article.SpecialBean> special = article.getSpecial();
            ((ArticleViewHolder) holder).specialIds.clear();
            for (Article.SpecialBean bean : special) {
                ((ArticleViewHolder) holder).specialIds.add(bean.getId());
            }

            // Example: 2 specials show label0 and label1, each opening ThematicDetailsActivity
            // with id 0 or 1. Exactly 4 specials fill label0 to label2 plus labelMoreView with the
            // fourth title and id. More than 4 fill label0 to label2 and make labelMoreView
            // visible, but set no new text or click listener on it here.
            switch (special.size()) {
                case 0:
                    break;
                case 1:
                    articleViewHolder.label0View.setVisibility(View.VISIBLE);
                    articleViewHolder.label0View.setText(special.get(0).getTitle());
                    articleViewHolder.label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    articleViewHolder.label0View.setVisibility(View.VISIBLE);
                    articleViewHolder.label0View.setText(special.get(0).getTitle());
                    articleViewHolder.label1View.setVisibility(View.VISIBLE);
                    articleViewHolder.label1View.setText(special.get(1).getTitle());
                    articleViewHolder.label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    articleViewHolder.label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    break;
                case 3:
                    articleViewHolder.label0View.setVisibility(View.VISIBLE);
                    articleViewHolder.label0View.setText(special.get(0).getTitle());
                    articleViewHolder.label1View.setVisibility(View.VISIBLE);
                    articleViewHolder.label1View.setText(special.get(1).getTitle());
                    articleViewHolder.label2View.setVisibility(View.VISIBLE);
                    articleViewHolder.label2View.setText(special.get(2).getTitle());
                    articleViewHolder.label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    articleViewHolder.label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    articleViewHolder.label2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    break;
                case 4:
                    articleViewHolder.label0View.setVisibility(View.VISIBLE);
                    articleViewHolder.label0View.setText(special.get(0).getTitle());
                    articleViewHolder.label1View.setVisibility(View.VISIBLE);
                    articleViewHolder.label1View.setText(special.get(1).getTitle());
                    articleViewHolder.label2View.setVisibility(View.VISIBLE);
                    articleViewHolder.label2View.setText(special.get(2).getTitle());
                    articleViewHolder.labelMoreView.setVisibility(View.VISIBLE);
                    articleViewHolder.labelMoreView.setText(special.get(3).getTitle());
                    articleViewHolder.label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    articleViewHolder.label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    articleViewHolder.label2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    articleViewHolder.labelMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(3)));
                        }
                    });
                    break;
                default:
                    articleViewHolder.label0View.setVisibility(View.VISIBLE);
                    articleViewHolder.label0View.setText(special.get(0).getTitle());
                    articleViewHolder.label1View.setVisibility(View.VISIBLE);
                    articleViewHolder.label1View.setText(special.get(1).getTitle());
                    articleViewHolder.label2View.setVisibility(View.VISIBLE);
                    articleViewHolder.label2View.setText(special.get(2).getTitle());
                    articleViewHolder.labelMoreView.setVisibility(View.VISIBLE);
                    articleViewHolder.label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    articleViewHolder.label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    articleViewHolder.label2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    break;
            }

            // The publish time is formatted by DateUtil.formatFeedTime. The same call is used in
            // both new-style article branches.
            articleViewHolder.timeView.setText(DateUtil.formatFeedTime(article.getPublishTime()));

        } else if (holder instanceof UserViewHolder) {
            // getAutograph() and getId() must be non-null here. An empty signature shows the fixed
            // fallback text instead.
            User user = (User) items.get(position);
            if (user.getHeadImgUrl() != null && user.getHeadImgUrl().length() != 0) {
                Glide.with(context)
                        .load(user.getHeadImgUrl())
                        .into(((UserViewHolder) holder).avatarView);
            }
            ((UserViewHolder) holder).nameView.setText(user.getNickName());
            if (user.getAutograph().length() != 0) {
                ((UserViewHolder) holder).contentView.setText(user.getAutograph());
            } else {
                ((UserViewHolder) holder).contentView.setText("暂无签名");
            }
            // Role 3 shows the second and third children of avatarLayout, so this depends on the
            // child order in attention_item. Any other role hides both.
            if (user.getRole() == 3) {
                ((UserViewHolder) holder).avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
                ((UserViewHolder) holder).avatarLayout.getChildAt(2).setVisibility(View.VISIBLE);
            } else {
                ((UserViewHolder) holder).avatarLayout.getChildAt(1).setVisibility(View.GONE);
                ((UserViewHolder) holder).avatarLayout.getChildAt(2).setVisibility(View.GONE);
            }
            // The current user's own row keeps its follow button but makes it INVISIBLE, so the
            // row's layout does not shift. When nobody is logged in the button is always shown.
            if (GoldenBallApplication.userInfo != null && user.getId().equals(GoldenBallApplication.userInfo.getId())) {
                ((UserViewHolder) holder).attentionView.setVisibility(View.INVISIBLE);
            } else {
                ((UserViewHolder) holder).attentionView.setVisibility(View.VISIBLE);
            }
            // Sets the selected state and the follow or unfollow string resource. The click
            // handler in UserViewHolder passes the same isAttention value to the listener.
            setAttentionState(user.isAttention(), ((UserViewHolder) holder).attentionView);
        } else if (holder instanceof MoreViewHolder) {
            // Rows of type 1 hold a SearchMore or a plain string. The cut-off name or string is
            // also the text that the click handler above matches on.
            final Object more = items.get(position);
            // Any other object falls back to its string form. A SearchMore that reached this
            // holder is shown by its cut-off name.
            if (more instanceof SearchMore) {
                (((MoreViewHolder) holder).textView).setText(((SearchMore) more).getCutName());
            } else {
                (((MoreViewHolder) holder).textView).setText(more + "");
            }
        } else if (holder instanceof HasTitleViewHolder) {
            //新版文章有标题
            final Article article = (Article) items.get(position);
            ((HasTitleViewHolder) holder).nameView.setText(article.getUser().getNickName());
            // The role is compared only after a null check, because getRole() can return null
            // here. Null and any value other than 3 both hide the VIP badge.
            if (article.getUser().getRole() != null) {
                if (article.getUser().getRole() == 3) {
                    ((HasTitleViewHolder) holder).vipView.setVisibility(View.VISIBLE);
                } else {
                    ((HasTitleViewHolder) holder).vipView.setVisibility(View.GONE);
                }
            } else {
                ((HasTitleViewHolder) holder).vipView.setVisibility(View.GONE);
            }

            // Relative avatar paths get the image host prefix. A missing or empty URL loads a
            // local mipmap through this request, which has no options, so no recycled avatar stays
            // visible.
            if (article.getUser().getHeadImgUrl() != null && article.getUser().getHeadImgUrl().length() != 0) {
                if (article.getUser().getHeadImgUrl().startsWith("http")) {
                    Glide.with(context)
                            .applyDefaultRequestOptions(avatarOptions)
                            .load(article.getUser().getHeadImgUrl())
                            .into((((HasTitleViewHolder) holder).avatarView));
                } else {
                    Glide.with(context)
                            .applyDefaultRequestOptions(avatarOptions)
                            .load("http://image.sportsapp.example/" + article.getUser().getHeadImgUrl())
                            .into((((HasTitleViewHolder) holder).avatarView));
                }
            } else {
                Glide.with(context)
                        .load(R.mipmap.background_temp)

                        .into((((HasTitleViewHolder) holder).avatarView));
            }

            ((HasTitleViewHolder) holder).titleView.setText(article.getTitle());

            // Without pictures the cover shows a placeholder from
            // PlaceholderUtil.randomPlaceholder, so it may differ between binds of the same
            // article.
            if (article.getPictures().size() != 0) {
                // Only absolute cover URLs get a listener. It logs load failures and returns false
                // from both callbacks, which leaves Glide's own placeholder and target handling
                // unchanged.
                if (article.getPictures().get(0).startsWith("http")) {
                    Glide.with(context)
                            .applyDefaultRequestOptions(articleOptions)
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

                            .into(((HasTitleViewHolder) holder).coverImageView);
                } else {
                    Glide.with(context)
                            .applyDefaultRequestOptions(articleOptions)
                            .load("http://image.sportsapp.example/" + article.getPictures().get(0))

                            .into(((HasTitleViewHolder) holder).coverImageView);
                }
            } else {
                Glide.with(context)
                        .applyDefaultRequestOptions(articleOptions)
                        .load(PlaceholderUtil.randomPlaceholder())

                        .into(((HasTitleViewHolder) holder).coverImageView);
            }


            // A zero count hides its whole layout, icon included. A non-zero count shows the
            // layout and sets the number, and the favourite count below follows the same rule.
            if (article.getCommentsCount() == 0) {
                ((HasTitleViewHolder) holder).commentsCountLayout.setVisibility(View.GONE);
            } else {
                ((HasTitleViewHolder) holder).commentsCountLayout.setVisibility(View.VISIBLE);
                ((HasTitleViewHolder) holder).commentsCountView.setText(article.getCommentsCount() + "");
            }
            if (article.getFavoriteCount() == 0) {
                ((HasTitleViewHolder) holder).favoriteCountLayout.setVisibility(View.GONE);
            } else {
                ((HasTitleViewHolder) holder).favoriteCountLayout.setVisibility(View.VISIBLE);
                ((HasTitleViewHolder) holder).favoriteCountView.setText(article.getFavoriteCount() + "");
            }
            ((HasTitleViewHolder) holder).timeView.setText(DateUtil.formatFeedTime(article.getPublishTime()));


            // Resets label0, label1 and labelMoreView to GONE. The switch then decides which ones
            // reappear for this article.
            for (TextView labelView : ((HasTitleViewHolder) holder).labelViews) {
                labelView.setVisibility(View.GONE);
            }
            final List<Article.SpecialBean> special = article.getSpecial();
            // Clearing before refilling keeps ids from a previous article out of the list. The
            // listeners index into it at click time.
            if (((HasTitleViewHolder) holder).specialIds.size() != 0) {
                ((HasTitleViewHolder) holder).specialIds.clear();
            }
            for (Article.SpecialBean bean : special) {
                ((HasTitleViewHolder) holder).specialIds.add(bean.getId());
            }

            ((HasTitleViewHolder) holder).labelLayout.setVisibility(View.VISIBLE);
            ((HasTitleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
            // Example of the label cases: 0 specials hide the whole label row. 1 shows only
            // label0. 2 shows label0 and label1. 3 or more show label0, label1 and labelMoreView,
            // whose click opens the article detail rather than a special.
            switch (special.size()) {
                case 0:
                    ((HasTitleViewHolder) holder).labelLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    ((HasTitleViewHolder) holder).label1View.setVisibility(View.GONE);
                    ((HasTitleViewHolder) holder).specialIds.add(special.get(0).getId());
                    ((HasTitleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label0View.setText(special.get(0).getTitle());
                    ((HasTitleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    ((HasTitleViewHolder) holder).labelMoreView.setVisibility(View.GONE);
                    ((HasTitleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label0View.setText(special.get(0).getTitle());
                    ((HasTitleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label1View.setText(special.get(1).getTitle());
                    ((HasTitleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((HasTitleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    break;
                default:
                    ((HasTitleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label0View.setText(special.get(0).getTitle());
                    ((HasTitleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((HasTitleViewHolder) holder).label1View.setText(special.get(1).getTitle());
                    ((HasTitleViewHolder) holder).labelMoreView.setVisibility(View.VISIBLE);
                    // labelMoreView reads "1+" for exactly 3 specials and "2+" for 4 or more. For
                    // example, 5 specials still show only the first two titles and "2+".
                    if (special.size() != 3) {
                        ((HasTitleViewHolder) holder).labelMoreView.setText("2+");
                    } else {
                        ((HasTitleViewHolder) holder).labelMoreView.setText("1+");
                    }
                    ((HasTitleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((HasTitleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", ((HasTitleViewHolder) holder).specialIds.get(1)));
                        }
                    });

                    ((HasTitleViewHolder) holder).labelMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ArticleDetailActivity.class)
                                    .putExtra("id", article.getId())
                                    .putExtra("smooth", "smooth")
                                    .putExtra("NAME", article.getUser().getNickName()));
                        }
                    });
                    break;
            }


            // once laid out, collapse the labels into "1+" when they do not fit the screen width
            final int screenWidth = ScreenUtil.getScreenWidth(context);
            ((HasTitleViewHolder) holder).labelLayout.post(new Runnable() {
                // Runs after the row has been laid out, so getWidth() returns real pixel widths.
                // It stores them in the holder before comparing.
                @Override
                public void run() {
                    ((HasTitleViewHolder) holder).label0Width = ((HasTitleViewHolder) holder).label0View.getWidth();
                    ((HasTitleViewHolder) holder).label1Width = ((HasTitleViewHolder) holder).label1View.getWidth();
                    ((HasTitleViewHolder) holder).labelMoreWidth = ((HasTitleViewHolder) holder).labelMoreView.getWidth();
                    // Collapses the labels when their widths exceed the screen width minus 100dp.
                    // Example at density 3 on a 1080px screen: the limit is 1080 - 300 = 780px, so
                    // widths 300 + 400 + 120 = 820 hide label1 and turn labelMoreView into "1+"
                    // that opens the article detail.
                    if ((((HasTitleViewHolder) holder).label0Width + ((HasTitleViewHolder) holder).label1Width + ((HasTitleViewHolder) holder).labelMoreWidth) > (screenWidth - ScreenUtil.dp2px(context, 100))) {
                        ((HasTitleViewHolder) holder).label1View.setVisibility(View.GONE);

                        ((HasTitleViewHolder) holder).labelMoreView.setVisibility(View.VISIBLE);
                        ((HasTitleViewHolder) holder).labelMoreView.setText("1+");
                        ((HasTitleViewHolder) holder).labelMoreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(new Intent(context, ArticleDetailActivity.class)
                                        .putExtra("id", article.getId())
                                        .putExtra("smooth", "smooth")
                                        .putExtra("NAME", article.getUser().getNickName()));
                            }
                        });
                    }
                }
            });

            // getHotComment() may be null, but when present its getUser() must not be. The
            // favourite line joins the count with two fixed suffixes, for example 12 gives "12个赞".
            HotCommentBean hotComment = article.getHotComment();
            if (hotComment != null) {
                // Visibility is only changed when it differs from the wanted state. In both
                // directions the result matches whether the article has a hot comment.
                if (((HasTitleViewHolder) holder).hotCommentLayout.getVisibility() != View.VISIBLE) {
                    ((HasTitleViewHolder) holder).hotCommentLayout.setVisibility(View.VISIBLE);
                }
                ((HasTitleViewHolder) holder).hotNameView.setText(hotComment.getUser().getNickName());
                ((HasTitleViewHolder) holder).hotContentView.setText(hotComment.getContent());
                ((HasTitleViewHolder) holder).hotFavoritedView.setText(hotComment.getFavoritedCount() + "个" + "赞");
            } else {
                if (((HasTitleViewHolder) holder).hotCommentLayout.getVisibility() == View.VISIBLE) {
                    ((HasTitleViewHolder) holder).hotCommentLayout.setVisibility(View.GONE);
                }
            }

        } else if (holder instanceof NoTitleViewHolder) {
            //新版文章无标题
            final Article article = (Article) items.get(position);

            ((NoTitleViewHolder) holder).nameView.setText(article.getUser().getNickName());
            // The null-safe role check matches the HasTitle branch: only role 3 shows the VIP
            // badge.
            if (article.getUser().getRole() != null) {
                if (article.getUser().getRole() == 3) {
                    ((NoTitleViewHolder) holder).vipView.setVisibility(View.VISIBLE);
                } else {
                    ((NoTitleViewHolder) holder).vipView.setVisibility(View.GONE);
                }
            } else {
                ((NoTitleViewHolder) holder).vipView.setVisibility(View.GONE);
            }

            // Same avatar rule as the HasTitle branch, except that a missing URL loads the avatar
            // placeholder mipmap rather than the background image.
            if (article.getUser().getHeadImgUrl() != null && article.getUser().getHeadImgUrl().length() != 0) {
                if (article.getUser().getHeadImgUrl().startsWith("http")) {
                    Glide.with(context)
                            .applyDefaultRequestOptions(avatarOptions)

                            .load(article.getUser().getHeadImgUrl())

                            .into((((NoTitleViewHolder) holder).avatarView));
                } else {
                    Glide.with(context)
                            .applyDefaultRequestOptions(avatarOptions)

                            .load("http://image.sportsapp.example/" + article.getUser().getHeadImgUrl())

                            .into((((NoTitleViewHolder) holder).avatarView));
                }
            } else {

                // This request carries no options, so the mipmap itself is the displayed image,
                // not a loading placeholder.
                Glide.with(context)

                        .load(R.mipmap.avatar_place_holder)

                        .into((((NoTitleViewHolder) holder).avatarView));
            }
            // getDigest() must be non-null. An empty digest hides the content view, so a text-less
            // post has no blank gap.
            if (article.getDigest().length() != 0) {
                ((NoTitleViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).contentView.setText(article.getDigest());
            } else {
                ((NoTitleViewHolder) holder).contentView.setVisibility(View.GONE);
            }


            // Zero counts hide their layouts in the same way as in the HasTitle layout.
            if (article.getCommentsCount() == 0) {
                ((NoTitleViewHolder) holder).commentsCountLayout.setVisibility(View.GONE);
            } else {
                ((NoTitleViewHolder) holder).commentsCountLayout.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).commentsCountView.setText(article.getCommentsCount() + "");
            }
            if (article.getFavoriteCount() == 0) {
                ((NoTitleViewHolder) holder).favoriteCountLayout.setVisibility(View.GONE);
            } else {
                ((NoTitleViewHolder) holder).favoriteCountLayout.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).favoriteCountView.setText(article.getFavoriteCount() + "");
            }

            ((NoTitleViewHolder) holder).timeView.setText(DateUtil.formatFeedTime(article.getPublishTime()));

            // More than one picture uses the nine-grid. imageContainer is emptied first so no
            // single image or video thumbnail from an earlier bind stays beside the grid.
            if (article.getPictures().size() > 1) {
                ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                ((NoTitleViewHolder) holder).nineGridView.setVisibility(View.VISIBLE);
                ((NoTitleViewHolder) holder).nineGridView.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                    // The position argument shadows the adapter position and is the index of the
                    // tapped grid cell.
                    @Override
                    public void onImageClick(int position, View view) {
                        //查看大图
                        List<Uri> list = new ArrayList<>();
                        // Rebuilds the full URL list on each tap, adding the host prefix to
                        // relative paths, so list index i matches grid image i.
                        for (String url : article.getPictures()) {
                            if (url.startsWith("http")) {
                                list.add(Uri.parse(url));
                            } else {
                                list.add(Uri.parse("http://image.sportsapp.example/" + url));
                            }
                        }
                        // Passes the tapped thumbnail and all the grid's image views, so the
                        // viewer can open at the tapped picture from that view.
                        imageWatcherHelper.show(((NoTitleViewHolder) holder).nineGridView.getImageViews().get(position), ((NoTitleViewHolder) holder).nineGridView.getImageViews(), list);
                    }
                });
                ((NoTitleViewHolder) holder).nineGridView.setAdapter(new ImageGridAdapter(context, errorOptions, imageLoader, article.getPictures()));
            } else if (article.getPictures().size() == 1 && !article.isContainQiNiuVideo()) {

                // A single picture with no video is drawn as one ImageView added to
                // imageContainer, sized from getSingleImageRatio(). A ratio of 1 or less,
                // including 0, takes this branch.
                if (article.getSingleImageRatio() <= 1) {
                    ((NoTitleViewHolder) holder).nineGridView.setVisibility(View.GONE);
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    // A new ImageView is created on every bind. It is safe to add because the
                    // container was just emptied by removeAllViews.
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The request is the absolute URL or the host-prefixed path, followed by a
                    // fixed query string. The HasTitle cover requests carry no such suffix.
                    Glide.with(context)

                            .load((article.getPictures().get(0).startsWith("http") ? "" : "http://image.sportsapp.example/") + article.getPictures().get(0) + "?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim")

                            .into(imageView);

                    // The height is fixed at 175dp and the width scales with the ratio. Example at
                    // density 3: ratio 0.5 gives 262 by 525 px. Ratio 0 is treated as a 175dp
                    // square, to avoid a zero width.
                    RelativeLayout.LayoutParams vl = null;
                    if (article.getSingleImageRatio() == 0) {
                        vl = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), ScreenUtil.dp2px(context, 175));
                    } else {
                        vl = new RelativeLayout.LayoutParams((int) (ScreenUtil.dp2px(context, 175) * article.getSingleImageRatio()), ScreenUtil.dp2px(context, 175));
                    }

                    ((NoTitleViewHolder) holder).nineGridView.setAdapter(new ImageGridAdapter(context, errorOptions, imageLoader, article.getPictures()));
                    // Tall or square images align to the left edge. setMargins takes pixels, so
                    // the 10 here is 10px, not dp.
                    vl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    vl.setMargins(0, 10, 0, 10);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView, vl);

                } else if (article.getSingleImageRatio() > 1) {
                    ((NoTitleViewHolder) holder).nineGridView.setVisibility(View.GONE);
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(context)

                            .load((article.getPictures().get(0).startsWith("http") ? "" : "http://image.sportsapp.example/") + article.getPictures().get(0) + "?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim")

                            .into(imageView);
                    RelativeLayout.LayoutParams vl = null;
                    vl = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), (int) (ScreenUtil.dp2px(context, 175) / article.getSingleImageRatio()));

                    ((NoTitleViewHolder) holder).nineGridView.setAdapter(new ImageGridAdapter(context, errorOptions, imageLoader, article.getPictures()));
                    vl.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    vl.setMargins(0, 10, 0, 10);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView, vl);
                }

            } else {
                ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                ((NoTitleViewHolder) holder).nineGridView.setVisibility(View.GONE);
            }
            // The video check runs after the picture handling and overrides it. It hides the grid,
            // clears the container and shows a frame from getSingleQiNiuVideoUrl() plus a fixed
            // query string, with a centered 35dp play icon on top.
            if (article.isContainQiNiuVideo()) {
                ((NoTitleViewHolder) holder).nineGridView.setVisibility(View.GONE);
                // The sizing follows the picture rules but uses getSingleVideoRatio(). 0 gives a
                // 175dp left-aligned square, 1 or less scales the width, and above 1 scales the
                // height and centers the frame.
                if (article.getSingleVideoRatio() == 0) {
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)

                            .load(article.getSingleQiNiuVideoUrl() + "?vframe/jpg/offset/0")

                            .into(imageView);
                    RelativeLayout.LayoutParams vl = null;
                    vl = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), ScreenUtil.dp2px(context, 175));
                    vl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    vl.setMargins(0, 10, 0, 10);
                    // The play icon is added after the frame, so it is drawn above it. Its
                    // CENTER_IN_PARENT rule centers it within imageContainer.
                    ImageView playVideo = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)

                            .load(R.mipmap.play_video)
                            .into(playVideo);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35), ScreenUtil.dp2px(context, 35));
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView, vl);
                    ((NoTitleViewHolder) holder).imageContainer.addView(playVideo, rl);
                } else if (article.getSingleVideoRatio() <= 1) {
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)

                            .load(article.getSingleQiNiuVideoUrl() + "?vframe/jpg/offset/0")

                            .into(imageView);

                    RelativeLayout.LayoutParams vl = null;
                    // Example at density 3: ratio 0.75 gives a frame of 393 by 525 px.
                    vl = new RelativeLayout.LayoutParams((int) (ScreenUtil.dp2px(context, 175) * article.getSingleVideoRatio()), ScreenUtil.dp2px(context, 175));

                    vl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    vl.setMargins(0, 10, 0, 10);
                    ImageView playVideo = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)

                            .load(R.mipmap.play_video)
                            .into(playVideo);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35), ScreenUtil.dp2px(context, 35));
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView, vl);
                    ((NoTitleViewHolder) holder).imageContainer.addView(playVideo, rl);
                } else if (article.getSingleVideoRatio() > 1) {
                    ((NoTitleViewHolder) holder).imageContainer.removeAllViews();
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)

                            .load(article.getSingleQiNiuVideoUrl() + "?vframe/jpg/offset/0")

                            .into(imageView);
                    RelativeLayout.LayoutParams vl = null;
                    // Example at density 3: ratio 1.5 gives a frame of 525 by 350 px, centered
                    // horizontally.
                    vl = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), (int) (ScreenUtil.dp2px(context, 175) / article.getSingleVideoRatio()));
                    vl.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    vl.setMargins(0, 10, 0, 10);
                    ImageView playVideo = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)

                            .load(R.mipmap.play_video)
                            .into(playVideo);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35), ScreenUtil.dp2px(context, 35));
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((NoTitleViewHolder) holder).imageContainer.addView(imageView, vl);
                    ((NoTitleViewHolder) holder).imageContainer.addView(playVideo, rl);
                }


            }
        }
    }

    /**
     * Maps items to the codes used by onCreateViewHolder. Any String of exactly two characters is
     * a section title (0). "BOTTOM_WHITE" is the bottom spacer (11). Every other String, and any
     * unrecognised object such as SearchMore, is a cut-off row (1). An Article with an empty title
     * is 6, otherwise 5, so getTitle() must not be null.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof String) {
            // The length test comes before the marker test, so a two-character string is always a
            // title. For example "ab" gives 0 and "abc" gives 1.
            if (((String) object).length() == 2) {
                return 0;
            } else if (((String) object).equals("BOTTOM_WHITE")) {
                return 11;
            } else {
                return 1;
            }
        } else if (object instanceof Album) {
            return 3;
        } else if (object instanceof Article) {
            String title = ((Article) object).getTitle();
            if (title.length() == 0) {
                return 6;
            } else {
                return 5;
            }
        } else if (object instanceof User) {
            return 4;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Counts every element, including titles, cut-off rows and the bottom marker, since each
        // one is a row.
        return items.size();
    }

    /**
     * The selected state and the text switch together. Selected means already followed, and the
     * label then offers to cancel.
     */
    private void setAttentionState(boolean isAttention, TextView view) {
        view.setSelected(isAttention);
        if (isAttention) {
            view.setText(R.string.cancel_attention);
        } else {
            view.setText(R.string.attention);
        }
    }

    /**
     * Same pattern as setAttentionState, but with fixed subscribed and subscribe strings instead
     * of string resources.
     */
    private void setSubscribeState(boolean isSubscribe, TextView view) {
        view.setSelected(isSubscribe);
        if (isSubscribe) {
            view.setText("已订阅");
        } else {
            view.setText("订阅");
        }
    }

    /**
     * Can be called at any time. The holders read the field when clicked, not when created, so
     * existing rows pick up a new listener.
     */
    public void setActionListener(OnSearchItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Holds only the title TextView of a section-header row. onBindViewHolder sets it from the
     * string item.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * The row's action comes from its displayed text, not from the item, so whatever text
     * onBindViewHolder sets decides the section reported on click.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder {
        private android.widget.TextView textView;
        /**
         * Overwritten on every click. It is only a scratch copy of the trimmed label.
         */
        private String text;

        public MoreViewHolder(View itemView) {
            super(itemView);
            textView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            // The checks run in order and the first match wins. Text containing "专辑" reports 1,
            // then "动态" reports 2, then "用户" reports 3. Text containing none of them does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    text = textView.getText().toString().trim();
                    if (text.contains("专辑")) {
                        if (actionListener != null) {
                            actionListener.onMoreClick(1);
                        }
                    } else if (text.contains("动态")) {
                        if (actionListener != null) {
                            actionListener.onMoreClick(2);
                        }
                    } else if (text.contains("用户")) {
                        if (actionListener != null) {
                            actionListener.onMoreClick(3);
                        }
                    }
                }
            });
        }
    }

    /**
     * The cover, name and description are filled by onBindViewHolder. The constructor wires the
     * subscribe button and the whole-row click.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView coverView;
        private android.widget.TextView nameView;
        private android.widget.TextView titleView;
        private TextView attentionView;
        private com.rey.material.widget.RelativeLayout itemLayout;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            itemLayout = (com.rey.material.widget.RelativeLayout) itemView.findViewById(R.id.item);
            coverView = (RoundRectImageView) itemView.findViewById(R.id.img_avatar);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.tv_name);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            attentionView = (TextView) itemView.findViewById(R.id.tv_attention);
            // Reports the layout position, album id and current attention flag. Updating the item
            // and refreshing the row is left to the listener.
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null)
                        actionListener.onAlbumAttentionClick(getLayoutPosition(), ((Album) items.get(getLayoutPosition())).getId(), ((Album) items.get(getLayoutPosition())).isAttention());
                }
            });
            // The whole row opens ThematicDetailsActivity with the album's id, read from items at
            // the row's current layout position.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                            .putExtra("id", ((Album) items.get(getLayoutPosition())).getId()));
                }
            });

        }
    }

    /**
     * Holder for the older article layout (view type 2). It carries four label views and its own
     * specialIds list for the label click handlers.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private CircleImageView avatarView;
        private android.widget.TextView timeView;
        private android.widget.TextView titleView;
        private android.widget.TextView textView;
        private ImageView moneyIcon;
        private ImageView videoIcon;
        private ImageView pictureIcon;
        private TextView commentsCountView;
        private TextView favoriteCountView;
        private RoundRectImageView photoView;
        private TextView label0View;
        private TextView label1View;
        private TextView label2View;
        private TextView labelMoreView;
        private RelativeLayout hotCommentLayout;
        /**
         * The four labels in one array, so onBindViewHolder can hide them all in a single loop
         * before showing the needed ones.
         */
        private TextView[] labelViews;
        /**
         * One list per holder, cleared and refilled on each bind. Index i holds the id for label
         * i.
         */
        private List<String> specialIds = new ArrayList<>();

        public ArticleViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            timeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            moneyIcon = (ImageView) itemView.findViewById(R.id.img_money);
            videoIcon = (ImageView) itemView.findViewById(R.id.img_video);
            pictureIcon = (ImageView) itemView.findViewById(R.id.img_picture);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            textView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            photoView = (RoundRectImageView) itemView.findViewById(R.id.img_photo);
            label0View = (TextView) itemView.findViewById(R.id.tv_label0);
            label1View = (TextView) itemView.findViewById(R.id.tv_label1);
            label2View = (TextView) itemView.findViewById(R.id.tv_label2);
            labelMoreView = (TextView) itemView.findViewById(R.id.tv_label_more);
            labelViews = new TextView[]{label0View, label1View, label2View, labelMoreView};
            commentsCountView = (TextView) itemView.findViewById(R.id.tv_comments_count);
            favoriteCountView = (TextView) itemView.findViewById(R.id.tv_favorite_count);
            hotCommentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hot_comment);
            // Tapping the author name opens MyHomePageActivity when the author is the logged-in
            // user. Otherwise, including when nobody is logged in, it opens
            // PersonalHomePageActivity with the author's id.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GoldenBallApplication.userInfo != null && ((Article) items.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });
            // The row opens ArticleDetailActivity with the article id and the author's nickname as
            // the "NAME" extra.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                            .putExtra("id", ((Article) items.get(getLayoutPosition())).getId())
                            .putExtra("NAME", ((Article) items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
        }
    }

    /**
     * Holder for a user search result. Its follow button and row click read the User from items at
     * the current layout position.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private android.widget.TextView nameView;
        private android.widget.TextView contentView;
        private TextView attentionView;
        /**
         * The parent of the avatar. onBindViewHolder toggles its children at index 1 and 2 by user
         * role.
         */
        private RelativeLayout avatarLayout;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarLayout = (RelativeLayout) itemView.findViewById(R.id.rl_avatar);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.tv_name);
            contentView = (android.widget.TextView) itemView.findViewById(R.id.tv_text);
            attentionView = (TextView) itemView.findViewById(R.id.tv_attention);
            // Reports position, user id and current follow state to the listener, when one is set.
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null)
                        actionListener.onUserAttentionClick(getLayoutPosition(), ((User) items.get(getLayoutPosition())).getId(), ((User) items.get(getLayoutPosition())).isAttention());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no logged-in user the row click does nothing. When logged in, the own
                    // profile opens MyHomePageActivity and any other profile opens
                    // PersonalHomePageActivity.
                    if (GoldenBallApplication.userInfo != null) {
                        if (((User) items.get(getLayoutPosition())).getId().equals(GoldenBallApplication.userInfo.getId())) {
                            context.startActivity(new Intent(context, MyHomePageActivity.class)
                                    .putExtra("id", ((User) items.get(getLayoutPosition())).getId()));
                        } else {
                            context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                    .putExtra("id", ((User) items.get(getLayoutPosition())).getId()));
                        }
                    }
                }
            });
        }
    }

    /***************************** 新版文章的模板 *********************************/
    public class NoTitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for articles with an empty title (view type 6). It shows pictures either through
         * the nine-grid or as views that onBindViewHolder adds to imageContainer.
         */
        private TextView nameView;
        private android.widget.ImageView vipView;
        private CircleImageView avatarView;
        private android.widget.TextView timeView;
        private android.widget.TextView contentView;
        /**
         * Emptied and refilled on each bind with at most one image, or a video frame plus a play
         * icon. The container's click handler treats child 0 as the thumbnail.
         */
        private RelativeLayout imageContainer;
        private LinearLayout commentsCountLayout;
        private LinearLayout favoriteCountLayout;
        private TextView commentsCountView;
        private TextView favoriteCountView;
        private LinearLayout contentLayout;
        /**
         * Used for two or more pictures. For single media it is hidden.
         */
        private NineGridView nineGridView;

        public NoTitleViewHolder(View itemView) {
            super(itemView);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.ll_img);
            nineGridView = itemView.findViewById(R.id.nine_grid_view);
            commentsCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_comments_count1);
            favoriteCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_favorite_count1);
            commentsCountView = (TextView) itemView.findViewById(R.id.tv_comments_count1);
            favoriteCountView = (TextView) itemView.findViewById(R.id.tv_favorite_count1);
            vipView = itemView.findViewById(R.id.img_vip);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            timeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            contentView = (android.widget.TextView) itemView.findViewById(R.id.tv_content);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);

            // Name and avatar clicks below share one rule: the logged-in user's own articles open
            // MyHomePageActivity, and all others open PersonalHomePageActivity.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GoldenBallApplication.userInfo != null && ((Article) items.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GoldenBallApplication.userInfo != null && ((Article) items.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    }

                }
            });

            // Opens the article detail with the id and nickname extras, matching the older
            // layout's row click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                            .putExtra("id", ((Article) items.get(getLayoutPosition())).getId())
                            .putExtra("NAME", ((Article) items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
            // For a picture article, this builds full URLs for all pictures and opens the viewer
            // from the container's first child. For an article with a video, it opens
            // VideoPlayActivity with the video URL as the "url" extra.
            imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!((Article) items.get(getLayoutPosition())).isContainQiNiuVideo()) {
                        List<Uri> list = new ArrayList<>();
                        for (String url : ((Article) items.get(getLayoutPosition())).getPictures()) {
                            if (url.startsWith("http")) {
                                list.add(Uri.parse(url));
                            } else {
                                list.add(Uri.parse("http://image.sportsapp.example/" + url));
                            }
                        }
                        // The viewer takes a position-to-thumbnail map, and a single entry at key
                        // 0 matches the one-image container.
                        SparseArray<android.widget.ImageView> mThumbSparseArray = new SparseArray<>();
                        android.widget.ImageView img = (android.widget.ImageView) ((NoTitleViewHolder) NoTitleViewHolder.this).imageContainer.getChildAt(0);
                        mThumbSparseArray.put(0, img);
                        imageWatcherHelper.show(img, mThumbSparseArray, list);
                    } else {
                        context.startActivity(new Intent(context, VideoPlayActivity.class)
                                .putExtra("url", ((Article) items.get(getLayoutPosition())).getSingleQiNiuVideoUrl()));
                    }

                }
            });

        }
    }

    /**
     * Holder for articles that have a title (view type 5). It keeps label views, the special ids
     * and the label widths that the posted layout check measures.
     */
    public class HasTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private android.widget.ImageView vipView;
        private CircleImageView avatarView;
        private android.widget.TextView timeView;
        private android.widget.TextView titleView;
        private android.widget.ImageView coverImageView;
        private LinearLayout commentsCountLayout;
        private LinearLayout favoriteCountLayout;
        private TextView commentsCountView;
        private TextView favoriteCountView;
        private com.rey.material.widget.RelativeLayout hotCommentLayout;
        private TextView label0View;
        private TextView label1View;
        private TextView labelMoreView;
        private LinearLayout labelLayout;
        /**
         * Only three labels here, unlike the four of ArticleViewHolder. The bind loop hides all
         * three before the switch.
         */
        private TextView[] labelViews;
        private List<String> specialIds = new ArrayList<>();

        private RoundRectImageView hotCommentAvatar;
        private android.widget.TextView hotNameView;
        private android.widget.TextView hotFavoritedView;
        private android.widget.TextView hotContentView;

        /**
         * Pixel widths written by the Runnable posted in onBindViewHolder after layout. They are
         * only read in that same Runnable.
         */
        private int label0Width;
        private int label1Width;
        private int labelMoreWidth;


        public HasTitleViewHolder(View itemView) {
            super(itemView);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.ll_label);
            label0View = (TextView) itemView.findViewById(R.id.tv_label0);
            label1View = (TextView) itemView.findViewById(R.id.tv_label1);
            labelMoreView = (TextView) itemView.findViewById(R.id.tv_label_more);
            labelViews = new TextView[]{label0View, label1View, labelMoreView};
            coverImageView = (android.widget.ImageView) itemView.findViewById(R.id.img);
            commentsCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_comments_count1);
            favoriteCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_favorite_count1);
            commentsCountView = (TextView) itemView.findViewById(R.id.tv_comments_count1);
            favoriteCountView = (TextView) itemView.findViewById(R.id.tv_favorite_count1);
            vipView = itemView.findViewById(R.id.img_vip);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            timeView = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
            hotCommentLayout = (com.rey.material.widget.RelativeLayout) itemView.findViewById(R.id.rl_hot_comment);
            hotCommentAvatar = (RoundRectImageView) itemView.findViewById(R.id.img_comment_avatar);
            hotContentView = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_content);
            hotNameView = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_name);
            hotFavoritedView = (android.widget.TextView) itemView.findViewById(R.id.tv_hot_favorited_count);

            // Same own-profile or other-profile rule as the other article holders.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GoldenBallApplication.userInfo != null && ((Article) items.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GoldenBallApplication.userInfo != null && ((Article) items.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article) items.get(getLayoutPosition())).getUser().getId()));
                    }

                }
            });

            // A tap outside the name and avatar opens ArticleDetailActivity with the id and "NAME"
            // extras.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class)
                            .putExtra("id", ((Article) items.get(getLayoutPosition())).getId())
                            .putExtra("NAME", ((Article) items.get(getLayoutPosition())).getUser().getNickName()));
                }
            });

        }
    }

    /**
     * Spacer row for the "BOTTOM_WHITE" marker. No onBindViewHolder branch matches it, so its
     * layout is shown as inflated.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks for the actions this adapter leaves to its owner, following and subscribing and
     * "see more", while navigation is handled inside the holders.
     */
    public interface OnSearchItemActionListener {
        /**
         * Gets the adapter position, the user id and the follow state at the moment of the click.
         */
        void onUserAttentionClick(int position, String id, boolean isAttention);

        /**
         * Gets the adapter position, the album id and its subscribe state at the moment of the
         * click.
         */
        void onAlbumAttentionClick(int position, String id, boolean isAttention);

        /**
         * Gets 1, 2 or 3 according to which keyword MoreViewHolder found in the row text.
         */
        void onMoreClick(int type);
    }
}
