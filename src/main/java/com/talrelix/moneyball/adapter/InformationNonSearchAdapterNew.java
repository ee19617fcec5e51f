/*
 * Binds a feed of Article objects to a RecyclerView, choosing among a titled layout, an untitled
 * layout that shows pictures or a video frame, and a WeChat subscription layout. getItemViewType
 * derives a type number from each article, onCreateViewHolder inflates the matching layout into a
 * holder, and onBindViewHolder fills that holder after checking its class. Holder constructors
 * attach click listeners once, and at click time each listener looks up the current article
 * through getLayoutPosition. Those listeners open profile, article detail, topic, video or
 * full-screen image screens. The article list, context, Glide request options and shared image
 * watcher are set in the constructor and read by every bind and click.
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
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.activity.VideoPlayActivity;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.view.CircleWhiteEdgeImageView;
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
import com.bumptech.glide.request.RequestListener;
import unnamed.ScreenUtil;
import com.bumptech.glide.request.target.Target;
import unnamed.DateUtil;

/**
 * Uses the generic RecyclerView.ViewHolder as its holder type so that several unrelated holder
 * classes can share one adapter; each bind casts the holder back to its concrete class.
 */
public class InformationNonSearchAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list whose elements are cast to Article at every bind and click; the constructor keeps
     * the caller's list reference itself, so the caller and this adapter work on the same list.
     */
    private List      articles;
    private Context   context;
    /**
     * Glide options that show the avatar placeholder while loading; they are handed to every
     * ImageGridAdapter built for multi-picture rows.
     */
    private RequestOptions avatarOptions;
    /**
     * Glide options that show the article placeholder while loading; they are applied to the cover
     * image of titled rows, including when the placeholder resource itself is loaded.
     */
    private RequestOptions articleOptions;
    private LayoutInflater inflater;
    /**
     * Singleton taken from DeviceUtils.getInstance in the constructor and passed unchanged to
     * every ImageGridAdapter this class creates.
     */
    private DeviceUtils imageConfig;
    /**
     * Full-screen image viewer supplied by the caller; both the nine-grid image click and the
     * single-image container click open pictures through it.
     */
    private ImageWatcherHelper imageWatcher;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the numbers returned by getItemViewType to layouts: 5 inflates the titled layout
        // and 6 the untitled one, and any other value, in practice 4, falls through to the WeChat
        // layout. Passing false for attachToRoot leaves attaching the row to the RecyclerView.
        if (viewType == 5) {
            return new HasTitleViewHolder(inflater.inflate(R.layout.article_item_new_has_title, parent, false));
        } else if (viewType == 6) {
            return new NoTitleViewHolder(inflater.inflate(R.layout.article_item_new_no_title, parent, false));
        } else {
            return new WeChatViewHolder(inflater.inflate(R.layout.wechat_item, parent, false));
        }
    }

    /**
     * Dispatches on the holder's class rather than the view type, and each branch re-reads the
     * article at the given position. Because holders are recycled across rows, most views have
     * their visibility set in both directions so that state from a previous article does not carry
     * over.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {
            final Article article = (Article) articles.get(position);
            final ViewHolder holder = (ViewHolder) viewHolder;
            holder.divider.setVisibility(View.GONE);
            holder.nickName.setText(article.getUser().getNickName());
            if (article.getUser().getRole() != null) {
                if (article.getUser().getRole() == 3) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }
            }
            // Builds the avatar URL: a value starting with "http" is loaded as is, and any other
            // non-empty value is treated as a relative path and prefixed with the fixed image
            // host.
            if (article.getUser().getHeadImgUrl() != null && article.getUser().getHeadImgUrl().length() != 0) {
                if (article.getUser().getHeadImgUrl().startsWith("http")) {
                    Glide.with(context)
                            .load(article.getUser().getHeadImgUrl())
                            .into(holder.avatar);
                } else {
                    Glide.with(context)
                            .load("http://image.example/" + article.getUser().getHeadImgUrl())
                            .into(holder.avatar);
                }
            }
            holder.title.setText(article.getTitle());
            holder.digest.setText(article.getDigest());
            if (article.isFree()) {
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
            if (!article.isContainPicture()) {
                holder.pictureIcon.setVisibility(View.GONE);
            } else {
                holder.pictureIcon.setVisibility(View.VISIBLE);
            }
            if (!article.isContainVideo()) {
                holder.videoIcon.setVisibility(View.GONE);
            } else {
                holder.videoIcon.setVisibility(View.VISIBLE);
            }
            if (article.getPictures().size() != 0) {
                holder.coverImage.setVisibility(View.VISIBLE);
                if (article.getPictures().get(0).startsWith("http")) {
                    Glide.with(context)
                            .load(article.getPictures().get(0))
                            .into(holder.coverImage);
                } else {
                    Glide.with(context)
                            .load("http://image.example/" + article.getPictures().get(0))
                            .into(holder.coverImage);
                }
            } else {
                holder.coverImage.setVisibility(View.GONE);
            }

            for (TextView textView : holder.labels) {
                textView.setVisibility(View.GONE);
            }
            List<Article.SpecialBean> special = article.getSpecial();
            if (holder.specialIds.size() != 0) {
                holder.specialIds.clear();
            }
            for (Article.SpecialBean specialBean : special) {
                holder.specialIds.add(specialBean.getId());
            }
            holder.hintLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.VISIBLE);
            // Chooses how many topic tags to show from the number of specials. One to four
            // specials each get their own tag and open the topic screen with the id at the same
            // index in specialIds. Five or more show the first three plus specialTag4, which opens
            // the article detail instead.
            switch (special.size()) {
                case 0:
                    holder.specialLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.specialIds.add(special.get(0).getId());
                    holder.specialTag0.setVisibility(View.VISIBLE);
                    holder.specialTag0.setText(special.get(0).getTitle());
                    holder.specialTag0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    holder.specialTag0.setVisibility(View.VISIBLE);
                    holder.specialTag0.setText(special.get(0).getTitle());
                    holder.specialTag1.setVisibility(View.VISIBLE);
                    holder.specialTag1.setText(special.get(1).getTitle());
                    holder.specialTag0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    holder.specialTag1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(1)));
                        }
                    });
                    break;
                case 3:
                    holder.specialTag0.setVisibility(View.VISIBLE);
                    holder.specialTag0.setText(special.get(0).getTitle());
                    holder.specialTag1.setVisibility(View.VISIBLE);
                    holder.specialTag1.setText(special.get(1).getTitle());
                    holder.specialTag2.setVisibility(View.VISIBLE);
                    holder.specialTag2.setText(special.get(2).getTitle());
                    holder.specialTag0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    holder.specialTag1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(1)));
                        }
                    });
                    holder.specialTag2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(2)));
                        }
                    });
                    break;
                case 4:
                    holder.specialTag0.setVisibility(View.VISIBLE);
                    holder.specialTag0.setText(special.get(0).getTitle());
                    holder.specialTag1.setVisibility(View.VISIBLE);
                    holder.specialTag1.setText(special.get(1).getTitle());
                    holder.specialTag2.setVisibility(View.VISIBLE);
                    holder.specialTag2.setText(special.get(2).getTitle());
                    holder.specialTag3.setVisibility(View.VISIBLE);
                    holder.specialTag3.setText(special.get(3).getTitle());
                    holder.specialTag0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    holder.specialTag1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(1)));
                        }
                    });
                    holder.specialTag2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(2)));
                        }
                    });
                    holder.specialTag3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(3)));
                        }
                    });
                    break;
                default:
                    holder.specialTag0.setVisibility(View.VISIBLE);
                    holder.specialTag0.setText(special.get(0).getTitle());
                    holder.specialTag1.setVisibility(View.VISIBLE);
                    holder.specialTag1.setText(special.get(1).getTitle());
                    holder.specialTag2.setVisibility(View.VISIBLE);
                    holder.specialTag2.setText(special.get(2).getTitle());
                    holder.specialTag4.setVisibility(View.VISIBLE);
                    holder.specialTag0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(0)));
                        }
                    });
                    holder.specialTag1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(1)));
                        }
                    });
                    holder.specialTag2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ViewHolder) viewHolder).specialIds.get(2)));
                        }
                    });
                    holder.specialTag4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ArticleDetailActivity.class)
                                    .putExtra("id", article.getId())
                                    .putExtra("NAME", article.getUser().getNickName()));
                        }
                    });
                    break;
            }
            // Comment and favorite counts hide their layout and badge when zero. The hint layout,
            // hidden earlier in this bind, is shown again only when the article has no specials
            // and at least one count is nonzero.
            if (article.getCommentsCount() == 0) {
                holder.commentsLayout.setVisibility(View.GONE);
                holder.commentsBadge.setVisibility(View.GONE);
            } else {
                if (special.size() == 0) {
                    holder.hintLayout.setVisibility(View.VISIBLE);
                }
                holder.commentsLayout.setVisibility(View.VISIBLE);
                holder.commentsBadge.setVisibility(View.VISIBLE);
                holder.commentsCount.setText(article.getCommentsCount() + "");
                holder.commentsCountBottom.setText(article.getCommentsCount() + "");
            }
            if (article.getFavoriteCount() == 0) {
                holder.favoriteLayout.setVisibility(View.GONE);
                holder.favoriteBadge.setVisibility(View.GONE);
            } else {
                if (special.size() == 0) {
                    holder.hintLayout.setVisibility(View.VISIBLE);
                }
                holder.favoriteLayout.setVisibility(View.VISIBLE);
                holder.favoriteBadge.setVisibility(View.VISIBLE);
                holder.favoriteCount.setText(article.getFavoriteCount() + "");
                holder.favoriteCountBottom.setText(article.getFavoriteCount() + "");
            }
            // The publish time is converted to feed display text by DateUtil.formatFeedTime, and
            // the same call is used by every branch.
            holder.publishTime.setText(DateUtil.formatFeedTime(article.getPublishTime()));

        } else if (viewHolder instanceof HasTitleViewHolder){
            final Article article = (Article) articles.get(position);
            final HasTitleViewHolder holder = (HasTitleViewHolder) viewHolder;
            // The nickname view also carries the profile click listener that the holder's
            // constructor attached.
            holder.nickName.setText(article.getUser().getNickName());

            // Only role 3 shows the VIP icon. A null role or any other value hides it, so a
            // recycled row never keeps the icon from an earlier user.
            if (article.getUser().getRole() != null) {
                if (article.getUser().getRole() == 3) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }

            // A null or empty avatar URL loads the background_temp resource instead of leaving the
            // view as is, so a reused holder does not keep showing the previous author's picture.
            if (article.getUser().getHeadImgUrl() != null && article.getUser().getHeadImgUrl().length() != 0) {
                if (article.getUser().getHeadImgUrl().startsWith("http")) {
                    Glide.with(context)
                            .load(article.getUser().getHeadImgUrl())
                            .into(holder.avatar);
                } else {
                    Glide.with(context)
                            .load("http://image.example/" + article.getUser().getHeadImgUrl())
                            .into(holder.avatar);
                }
            } else {
                Glide.with(context)
                        .load(R.mipmap.background_temp)
                        .into(holder.avatar);
            }

            holder.title.setText(article.getTitle());

            // The cover is the first picture, using the same "http" or host-prefix rule as the
            // avatar.
            if (article.getPictures().size() != 0) {
                if (article.getPictures().get(0).startsWith("http")) {
                    Glide.with(context)
                            .load(article.getPictures().get(0))
                            .apply(articleOptions)
                            .listener(new RequestListener<Drawable>() {
                                // Only the absolute-URL branch attaches this listener.
                                // onLoadFailed logs the exception and returns false, so Glide
                                // still goes on to its normal failure handling for the target,
                                // placeholder included.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Log.w("TAG", "onLoadFailed: "+e);
                                    return false;
                                }
                                // Returning false lets Glide set the loaded drawable on coverImage
                                // itself.
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(holder.coverImage);
                } else {
                    Glide.with(context)
                            .load("http://image.example/" + article.getPictures().get(0))
                            .apply(articleOptions)
                            .into(holder.coverImage);
                }
            } else {
                // With no pictures, the local article placeholder is loaded so the cover slot
                // keeps its size and does not show a stale image.
                Glide.with(context)
                        .load(R.mipmap.article_place_holder)
                        .apply(articleOptions)
                        .into(holder.coverImage);
            }

            // A zero count hides its layout. Any other count is turned into text by concatenating
            // with an empty string, for example 12 becomes "12".
            if (article.getCommentsCount() == 0) {
                holder.commentsLayout.setVisibility(View.GONE);
            } else {
                holder.commentsLayout.setVisibility(View.VISIBLE);
                holder.commentsCount.setText(article.getCommentsCount()+"");
            }
            if (article.getFavoriteCount() == 0) {
                holder.favoriteLayout.setVisibility(View.GONE);
            } else {
                holder.favoriteLayout.setVisibility(View.VISIBLE);
                holder.favoriteCount.setText(article.getFavoriteCount()+"");
            }
            holder.publishTime.setText(DateUtil.formatFeedTime(article.getPublishTime()));

            // Hides all three label views first. Then labelLayout and label1 are made visible as
            // defaults, and the switch below turns them off again for zero or one special.
            for (TextView textView : holder.labels) {
                textView.setVisibility(View.GONE);
            }
            // Rebuilds specialIds from this article's specials in order. The label click listeners
            // read index 0 or 1 from this list when clicked, not at bind time, so the list must
            // stay in step with the labels shown.
            List<Article.SpecialBean> special = article.getSpecial();
            if (holder.specialIds.size() != 0) {
                holder.specialIds.clear();
            }
            for (Article.SpecialBean specialBean : special) {
                holder.specialIds.add(specialBean.getId());
            }
            holder.labelLayout.setVisibility(View.VISIBLE);
            holder.label1.setVisibility(View.VISIBLE);

            switch (special.size()) {
                // With no specials the whole label row is hidden, and the earlier loop has already
                // hidden each label.
                case 0:
                    holder.labelLayout.setVisibility(View.GONE);
                    break;
                // A single special shows only label0. label1 is switched back off and labelMore
                // stays hidden from the earlier loop.
                case 1:
                    holder.label1.setVisibility(View.GONE);
                    holder.specialIds.add(special.get(0).getId());
                    holder.label0.setVisibility(View.VISIBLE);
                    holder.label0.setText(special.get(0).getTitle());
                    holder.label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,ThematicDetailsActivity.class)
                                    .putExtra("id", ((HasTitleViewHolder)viewHolder).specialIds.get(0)));
                        }
                    });
                    break;
                // Two specials fill label0 and label1 exactly, so the overflow label is kept
                // hidden.
                case 2:
                    holder.labelMore.setVisibility(View.GONE);
                    holder.label0.setVisibility(View.VISIBLE);
                    holder.label0.setText(special.get(0).getTitle());
                    holder.label1.setVisibility(View.VISIBLE);
                    holder.label1.setText(special.get(1).getTitle());
                    holder.label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,ThematicDetailsActivity.class)
                                    .putExtra("id", ((HasTitleViewHolder)viewHolder).specialIds.get(0)));
                        }
                    });
                    holder.label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,ThematicDetailsActivity.class)
                                    .putExtra("id", ((HasTitleViewHolder)viewHolder).specialIds.get(1)));
                        }
                    });
                    break;
                // Three or more specials show the first two as labels, and labelMore counts the
                // rest: a size of 3 shows "1+", and any other size shows "2+". For example, 5
                // specials gives label0 and label1 plus "2+".
                default:
                    holder.label0.setVisibility(View.VISIBLE);
                    holder.label0.setText(special.get(0).getTitle());
                    holder.label1.setVisibility(View.VISIBLE);
                    holder.label1.setText(special.get(1).getTitle());
                    holder.labelMore.setVisibility(View.VISIBLE);
                    if (special.size() != 3) {
                        holder.labelMore.setText("2+");
                    } else {
                        holder.labelMore.setText("1+");
                    }
                    holder.label0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,ThematicDetailsActivity.class)
                                    .putExtra("id", ((HasTitleViewHolder)viewHolder).specialIds.get(0)));
                        }
                    });
                    holder.label1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,ThematicDetailsActivity.class)
                                    .putExtra("id", ((HasTitleViewHolder)viewHolder).specialIds.get(1)));
                        }
                    });
                    // The overflow label opens the article detail rather than a topic, and it
                    // passes an extra "smooth" value that the plain row click does not send.
                    holder.labelMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,ArticleDetailActivity.class)
                                    .putExtra("id", article.getId())
                                    .putExtra("smooth", "smooth")
                                    .putExtra("NAME", article.getUser().getNickName()));
                        }
                    });
                    break;

            }
            // Read before posting so the runnable compares label widths against the width captured
            // during this bind.
            final int screenWidth = ScreenUtil.getScreenWidth(context);
            // After layout, fold the second label into "1+" when the labels are wider than the row allows
            holder.labelLayout.post(new Runnable() {
                // Posting to labelLayout defers this until the pending layout pass, so getWidth
                // returns the sizes the labels were actually laid out with.
                @Override
                public void run() {
                    // The holder is recast from the captured viewHolder, and the measured widths
                    // are stored in its labelWidth fields.
                    HasTitleViewHolder holder = (HasTitleViewHolder) viewHolder;
                    holder.labelWidth0 = holder.label0.getWidth();
                    holder.labelWidth1 = holder.label1.getWidth();
                    holder.labelWidthMore = holder.labelMore.getWidth();
                    // The limit is the screen width minus 100dp. For example, a 1080px screen at
                    // density 3 gives 1080 − 300 = 780, so labels measuring 300 + 350 + 150 = 800
                    // trigger the fold.
                    if (holder.labelWidth0 + holder.labelWidth1 + holder.labelWidthMore > screenWidth - ScreenUtil.dp2px(context, 100)) {
                        holder.label1.setVisibility(View.GONE);
                        holder.labelMore.setVisibility(View.VISIBLE);
                        holder.labelMore.setText("1+");
                        // The folded overflow label gets the same article-detail listener as the
                        // overflow label in the default case, and it replaces any listener set
                        // during bind.
                        holder.labelMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context,ArticleDetailActivity.class)
                                        .putExtra("id", article.getId())
                                        .putExtra("smooth", "smooth")
                                        .putExtra("NAME", article.getUser().getNickName()));
                            }
                        });
                    }
                }
            });



        } else if (viewHolder instanceof NoTitleViewHolder) {
            final Article article = (Article) articles.get(position);
            final NoTitleViewHolder holder = (NoTitleViewHolder) viewHolder;

            // Untitled rows show the author, optional digest, counts and time, then fill the
            // picture area from the article's pictures or its video.
            holder.nickName.setText(article.getUser().getNickName());
            if (article.getUser().getRole() != null) {
                if (article.getUser().getRole() == 3) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }

            // Same avatar rule as the titled branch: an absolute or host-prefixed URL, or
            // background_temp when the URL is missing or empty.
            if (article.getUser().getHeadImgUrl() != null && article.getUser().getHeadImgUrl().length() != 0) {
                if (article.getUser().getHeadImgUrl().startsWith("http")) {
                    Glide.with(context)
                            .load(article.getUser().getHeadImgUrl())
                            .into(holder.avatar);
                } else {
                    Glide.with(context)
                            .load("http://image.example/" + article.getUser().getHeadImgUrl())
                            .into(holder.avatar);
                }
            } else {
                Glide.with(context)
                        .load(R.mipmap.background_temp)
                        .into(holder.avatar);
            }

            // getDigest is read for its length with no null check, so this branch needs a non-null
            // digest. An empty digest hides the content view.
            if (article.getDigest().length() != 0) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(article.getDigest());
            } else {
                holder.content.setVisibility(View.GONE);
            }

            // Counts follow the titled branch: a zero value hides the layout, and any other value
            // is shown as its decimal text.
            if (article.getCommentsCount() == 0) {
                holder.commentsLayout.setVisibility(View.GONE);
            } else {
                holder.commentsLayout.setVisibility(View.VISIBLE);
                holder.commentsCount.setText(article.getCommentsCount()+"");
            }
            if (article.getFavoriteCount() == 0) {
                holder.favoriteLayout.setVisibility(View.GONE);
            } else {
                holder.favoriteLayout.setVisibility(View.VISIBLE);
                holder.favoriteCount.setText(article.getFavoriteCount()+"");
            }
            holder.publishTime.setText(DateUtil.formatFeedTime(article.getPublishTime()));

            // More than one picture uses the nine-grid. Any single-image or video views left in
            // the reused container are removed first, and the grid is shown.
            if (article.getPictures().size() > 1) {
                holder.imgContainer.removeAllViews();
                holder.imageGrid.setVisibility(View.VISIBLE);
                // On a grid tap, every picture path is turned into a full URI with the "http" or
                // host-prefix rule. The watcher opens at the tapped grid view, given the grid's
                // image views and the matching URI list.
                holder.imageGrid.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                    @Override
                    public void onImageClick(int i, View view) {
                        List<Uri> list = new ArrayList<>();
                        for (String s : article.getPictures()) {
                            if (s.startsWith("http")) {
                                list.add(Uri.parse(s));
                            } else {
                                list.add(Uri.parse("http://image.example/" + s));
                            }
                        }
                        imageWatcher.show(holder.imageGrid.getImageViews().get(i), holder.imageGrid.getImageViews(), list);
                    }
                });
                // A new ImageGridAdapter is built on every bind from this article's picture list,
                // so the grid always reflects the current article.
                holder.imageGrid.setAdapter(new ImageGridAdapter(context, avatarOptions, imageConfig, article.getPictures()));
            } else if (article.getPictures().size() == 1 && !article.isContainQiNiuVideo()){
                // Ratios up to 1 keep a fixed 175dp height and scale the width, and a ratio of
                // exactly 0 falls back to a 175dp square. For example, at density 3, 175dp is
                // 525px, so a ratio of 0.6 gives a 315 × 525 view.
                if (article.getSingleImageRatio() <= 1.0) {
                    holder.imageGrid.setVisibility(View.GONE);
                    holder.imgContainer.removeAllViews();
                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Prefixes the fixed image host only when the path does not start with "http",
                    // then appends a fixed processing query to the picture URL before loading.
                    Glide.with(context)
                            .load((article.getPictures().get(0).startsWith("http") ? "" : "http://image.example/") + article.getPictures().get(0)+ "?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim")
                            .into(imageView);
                    RelativeLayout.LayoutParams params;
                    if (article.getSingleImageRatio() == 0.0) {
                        params = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), ScreenUtil.dp2px(context, 175));
                    } else {
                        params = new RelativeLayout.LayoutParams((int) (ScreenUtil.dp2px(context, 175) * article.getSingleImageRatio()), ScreenUtil.dp2px(context, 175));
                    }
                    holder.imageGrid.setAdapter(new ImageGridAdapter(context, avatarOptions, imageConfig, article.getPictures()));
                    // The view is aligned to the container's left edge. setMargins takes pixels,
                    // so the top and bottom gaps are 10px, not 10dp.
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(0, 10, 0 ,10);
                    // The single image is added as the container's first child, which the
                    // container's click listener later hands to the image watcher.
                    holder.imgContainer.addView(imageView, params);
                } else if (article.getSingleImageRatio() > 1) {
                    holder.imageGrid.setVisibility(View.GONE);
                    holder.imgContainer.removeAllViews();
                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    Glide.with(context)
                            .load((article.getPictures().get(0).startsWith("http") ? "" : "http://image.example/") + article.getPictures().get(0)+ "?imageMogr2/auto-orient/thumbnail/350x/blur/1x0/quality/75|imageslim")
                            .into(imageView);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175),
                            (int) (ScreenUtil.dp2px(context, 175) / article.getSingleImageRatio()));

                    holder.imageGrid.setAdapter(new ImageGridAdapter(context, avatarOptions, imageConfig, article.getPictures()));
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.setMargins(0, 10, 0 ,10);
                    holder.imgContainer.addView(imageView, params);
                }
            } else {
                holder.imgContainer.removeAllViews();
                holder.imageGrid.setVisibility(View.GONE);
            }


            // Runs after the picture logic, and each of its branches empties the container again,
            // so a video article shows only the video frame and play icon. The grid is hidden here
            // as well.
            if (article.isContainQiNiuVideo()) {
                holder.imageGrid.setVisibility(View.GONE);
                // A video ratio of 0 gets a 175dp square, matching the single-image fallback.
                if (article.getSingleVideoRatio() == 0.0) {
                    holder.imgContainer.removeAllViews();
                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The cover frame is loaded from the video URL with a fixed frame query
                    // appended.
                    Glide.with(context)
                            .load(article.getSingleQiNiuVideoUrl() + "?vframe/jpg/offset/0")
                            .into(imageView);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), ScreenUtil.dp2px(context, 175));
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(0, 10, 0 ,10);

                    // A 35dp play icon is centered in the container. It is added after the cover
                    // image, so it is drawn on top of it.
                    com.rey.material.widget.ImageView videoIcon = new com.rey.material.widget.ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)
                            .load(R.mipmap.play_video)
                            .into(videoIcon);
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35), ScreenUtil.dp2px(context, 35));
                    videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // The cover is the container's first child; for video articles the container
                    // click plays the video and does not open the image watcher.
                    holder.imgContainer.addView(imageView, params);
                    holder.imgContainer.addView(videoIcon, videoParams);
                } else if (article.getSingleVideoRatio() <= 1.0) {
                    holder.imgContainer.removeAllViews();
                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)
                            .load(article.getSingleQiNiuVideoUrl() + "?vframe/jpg/offset/0")
                            .into(imageView);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(ScreenUtil.dp2px(context, 175) * article.getSingleVideoRatio()), ScreenUtil.dp2px(context, 175));
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(0, 10, 0 ,10);

                    com.rey.material.widget.ImageView videoIcon = new com.rey.material.widget.ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)
                            .load(R.mipmap.play_video)
                            .into(videoIcon);
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35), ScreenUtil.dp2px(context, 35));
                    videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    holder.imgContainer.addView(imageView, params);
                    holder.imgContainer.addView(videoIcon, videoParams);
                } else if (article.getSingleVideoRatio() > 1) {
                    holder.imgContainer.removeAllViews();
                    RoundRectImageView imageView = new RoundRectImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)
                            .load(article.getSingleQiNiuVideoUrl() + "?vframe/jpg/offset/0")
                            .into(imageView);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 175), (int)(ScreenUtil.dp2px(context, 175) / article.getSingleVideoRatio()));
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.setMargins(0, 10, 0 ,10);

                    com.rey.material.widget.ImageView videoIcon = new com.rey.material.widget.ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)
                            .load(R.mipmap.play_video)
                            .into(videoIcon);
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 35), ScreenUtil.dp2px(context, 35));
                    videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    holder.imgContainer.addView(imageView, params);
                    holder.imgContainer.addView(videoIcon, videoParams);
                }
            }

        } else if (viewHolder instanceof WeChatViewHolder) {
            // WeChat rows take the name and avatar from the article's subscription, not its user.
            // The avatar URL is loaded exactly as given, with no host prefix.
            final Article article = (Article) articles.get(position);
            final WeChatViewHolder holder = (WeChatViewHolder) viewHolder;
            holder.nickName.setText(article.getSubscription().getWeChatName());
            // A null or empty subscription avatar loads background_temp so a reused row does not
            // keep another account's picture.
            if (article.getSubscription().getHeadImgUrl() != null && article.getSubscription().getHeadImgUrl().length() != 0) {
                Glide.with(context)
                        .load(article.getSubscription().getHeadImgUrl())
                        .into(holder.avatar);
            } else {
                Glide.with(context)
                        .load(R.mipmap.background_temp)
                        .into(holder.avatar);
            }

            // Only the title and formatted publish time are shown; this holder has no counts,
            // labels or images.
            holder.title.setText(article.getTitle());
            holder.publishTime.setText(DateUtil.formatFeedTime(article.getPublishTime()));

        }
    }

    // 4: WeChat subscription article, 6: article without title, 5: article with title
    @Override
    public int getItemViewType(int position) {
        Article article = (Article) articles.get(position);
        // Type 0 is checked first, so a WeChat article gets 4 even when its title is empty. Other
        // articles need a non-null title, since an empty title gives 6 and any other title gives
        // 5.
        if (article.getType() == 0) {
            return 4;
        } else if (article.getTitle().length() == 0) {
            return 6;
        }
        else {
            return 5;
        }

    }

    @Override
    public int getItemCount() {
        // The constructor replaces a null list with an empty one, so this returns 0 rather than
        // failing when no list was given.
        return articles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout specialLayout;
        private List<String > specialIds;
        private TextView nickName;
        private ImageView vipIcon;
        private CircleImageView avatar;
        private android.widget.TextView publishTime;
        private android.widget.TextView title;
        private android.widget.TextView digest;
        private com.rey.material.widget.ImageView lockIcon;
        private com.rey.material.widget.ImageView pictureIcon;
        private com.rey.material.widget.ImageView videoIcon;
        private RoundRectImageView coverImage;
        private TextView specialTag0;
        private TextView specialTag1;
        private TextView specialTag2;
        private TextView specialTag3;
        private TextView specialTag4;
        private TextView[] labels;
        private LinearLayout commentsBadge;
        private TextView commentsCount;
        private LinearLayout favoriteBadge;
        private TextView favoriteCount;
        private com.rey.material.widget.RelativeLayout divider;
        private LinearLayout hintLayout;
        private TextView commentsCountBottom;
        private TextView favoriteCountBottom;
        private LinearLayout commentsLayout;
        private LinearLayout favoriteLayout;

        protected ViewHolder() {
            super(null);
        }
    }

    /**
     * Holder for untitled rows. Views are looked up once here, and the listeners fetch the article
     * for getLayoutPosition at click time, so they stay correct when the holder is rebound to
     * another row.
     */
    public class NoTitleViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout imgContainer;
        private NineGridView imageGrid;

        private TextView nickName;
        private CircleImageView avatar;
        private android.widget.TextView publishTime;
        private android.widget.TextView content;
        private ImageView vipIcon;
        private LinearLayout commentsLayout;
        private LinearLayout favoriteLayout;
        private TextView commentsCount;
        private TextView favoriteCount;
        private LinearLayout contentLayout;

        public NoTitleViewHolder(View view) {
            super(view);
            // ll_img is emptied and refilled on every bind with either a single picture or a video
            // frame and play icon.
            imgContainer = (RelativeLayout ) view.findViewById(R.id.ll_img);
            imageGrid = (NineGridView) view.findViewById(R.id.nine_grid_view);
            commentsLayout = (LinearLayout) view.findViewById(R.id.ll_comments_count1);
            favoriteLayout = (LinearLayout) view.findViewById(R.id.ll_favorite_count1);
            commentsCount = (TextView) view.findViewById(R.id.tv_comments_count1);
            favoriteCount = (TextView) view.findViewById(R.id.tv_favorite_count1);
            vipIcon = (ImageView) view.findViewById(R.id.img_vip);
            nickName = (TextView) view.findViewById(R.id.tv_name);
            avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
            publishTime = (android.widget.TextView) view.findViewById(R.id.tv_time);
            content = (android.widget.TextView) view.findViewById(R.id.tv_content);
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            // Tapping the name compares the author's id with GoldenBallApplication.userInfo's id
            // using equals. A match opens MyHomePageActivity; anything else opens
            // PersonalHomePageActivity, and both receive the author id as "id".
            nickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Article)articles.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article)articles.get(getLayoutPosition())).getUser().getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article)articles.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });
            // The avatar uses the same routing as the name, so both open the same profile screen
            // for a given author.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Article)articles.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article)articles.get(getLayoutPosition())).getUser().getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article)articles.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });
            // A tap anywhere else on the row opens ArticleDetailActivity with the article id and
            // the author's nickname under "NAME".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context,ArticleDetailActivity.class)
                            .putExtra("id", ((Article)articles.get(getLayoutPosition())).getId())
                            .putExtra("NAME", ((Article)articles.get(getLayoutPosition())).getUser().getNickName()));
                }
            });

            // For picture articles, the URI list holds every picture, but only the container's
            // first child is registered, under key 0, so the watcher opens from that single
            // displayed image. Video articles instead start VideoPlayActivity with the video URL
            // under "url".
            imgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!((Article) articles.get(getLayoutPosition())).isContainQiNiuVideo()) {
                        List<Uri> list = new ArrayList<>();
                        for (String s : ((Article) articles.get(getLayoutPosition())).getPictures()) {
                            if (s.startsWith("http")) {
                                list.add(Uri.parse(s));
                            } else {
                                list.add(Uri.parse("http://image.example/" + s));
                            }
                        }
                        SparseArray<ImageView> imageViews = new SparseArray<>();
                        imageViews.put(0, (ImageView) imgContainer.getChildAt(0));
                        imageWatcher.show((ImageView) imgContainer.getChildAt(0), imageViews, list);
                    } else {
                        context.startActivity(new Intent(context, VideoPlayActivity.class)
                                .putExtra("url", ((Article)articles.get(getLayoutPosition())).getSingleQiNiuVideoUrl()));
                    }
                }
            });

        }
    }

    /**
     * Holder for titled rows. The labels array groups the three label views so a bind can hide
     * them in one loop, and specialIds starts as an empty list that each bind rebuilds.
     */
    public class HasTitleViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout labelLayout;
        private TextView label0;
        private TextView label1;
        private TextView labelMore;
        private TextView[] labels;
        private ImageView coverImage;
        private TextView nickName;
        private CircleImageView avatar;
        private android.widget.TextView publishTime;
        private android.widget.TextView title;
        private LinearLayout commentsLayout;
        private LinearLayout favoriteLayout;
        private TextView commentsCount;
        private TextView favoriteCount;
        private ImageView vipIcon;
        private List<String> specialIds = new ArrayList<>();
        /**
         * These widths are written only by the runnable posted during bind and hold the label
         * sizes from the last layout pass.
         */
        private int labelWidth0;
        private int labelWidth1;
        private int labelWidthMore;
        public HasTitleViewHolder(View view) {
            super(view);
            labelLayout = (LinearLayout) view.findViewById(R.id.ll_label);
            label0 = (TextView) view.findViewById(R.id.tv_label0);
            label1 = (TextView) view.findViewById(R.id.tv_label1);
            labelMore = (TextView) view.findViewById(R.id.tv_label_more);
            // The order label0, label1, labelMore matches the loop in bind that hides every label
            // before the switch decides which to show.
            labels = new TextView[]{label0, label1, labelMore};
            coverImage = (ImageView) view.findViewById(R.id.img);
            commentsLayout = (LinearLayout) view.findViewById(R.id.ll_comments_count1);
            favoriteLayout = (LinearLayout) view.findViewById(R.id.ll_favorite_count1);
            commentsCount = (TextView) view.findViewById(R.id.tv_comments_count1);
            favoriteCount = (TextView) view.findViewById(R.id.tv_favorite_count1);
            vipIcon = (ImageView) view.findViewById(R.id.img_vip);
            nickName = (TextView) view.findViewById(R.id.tv_name);
            avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
            publishTime = (android.widget.TextView) view.findViewById(R.id.tv_time);
            title = (android.widget.TextView) view.findViewById(R.id.tv_title);
            // Name and avatar taps route the same way as in the untitled holder: the current
            // user's own articles open MyHomePageActivity, and others open
            // PersonalHomePageActivity.
            nickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Article)articles.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article)articles.get(getLayoutPosition())).getUser().getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article)articles.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Article)articles.get(getLayoutPosition())).getUser().getId().equals(GoldenBallApplication.userInfo.getId())) {
                        context.startActivity(new Intent(context, MyHomePageActivity.class)
                                .putExtra("id", ((Article)articles.get(getLayoutPosition())).getUser().getId()));
                    } else {
                        context.startActivity(new Intent(context, PersonalHomePageActivity.class)
                                .putExtra("id", ((Article)articles.get(getLayoutPosition())).getUser().getId()));
                    }
                }
            });
            // The row click opens the article detail without the "smooth" extra that the overflow
            // label sends.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context,ArticleDetailActivity.class)
                            .putExtra("id", ((Article)articles.get(getLayoutPosition())).getId())
                            .putExtra("NAME", ((Article)articles.get(getLayoutPosition())).getUser().getNickName()));
                }
            });
        }
    }

    /**
     * Holder for WeChat subscription rows; it only looks up its four views and attaches no click
     * listeners.
     */
    public class WeChatViewHolder extends RecyclerView.ViewHolder {

        private TextView nickName;
        private CircleWhiteEdgeImageView avatar;
        private android.widget.TextView publishTime;
        private android.widget.TextView title;

        public WeChatViewHolder(View view) {
            super(view);
            nickName = (TextView) view.findViewById(R.id.tv_name);
            avatar = (CircleWhiteEdgeImageView) view.findViewById(R.id.img_avatar);
            publishTime = (android.widget.TextView) view.findViewById(R.id.tv_time);
            title = (android.widget.TextView) view.findViewById(R.id.tv_title);
        }
    }

    /**
     * The list, context, inflater, options and image watcher must all be set here, since
     * onCreateViewHolder uses the inflater and every bind uses the context.
     */
    public InformationNonSearchAdapterNew(List articles, Context context, ImageWatcherHelper imageWatcher) {
        // A null list is replaced with an empty CopyOnWriteArrayList, so getItemCount and
        // getItemViewType never see null.
        this.articles = articles == null ? new CopyOnWriteArrayList() : articles;
        this.context = context;
        // The inflater is created once from the given context and reused for every row layout.
        this.inflater = LayoutInflater.from(context);
        this.avatarOptions = new RequestOptions();
        // Both option sets keep the memory cache enabled and only differ in their placeholder
        // resource.
        this.avatarOptions.skipMemoryCache(false);
        this.avatarOptions.placeholder(R.mipmap.avatar_place_holder);
        this.articleOptions = new RequestOptions();
        this.articleOptions.skipMemoryCache(false);
        this.articleOptions.placeholder(R.mipmap.article_place_holder);
        // The DeviceUtils singleton is fetched once and shared by every grid adapter this class
        // builds.
        imageConfig = DeviceUtils.getInstance();
        this.imageWatcher = imageWatcher;
    }
}
