/*
 * Shows a personal home page as one scrolling list built from a single mixed list of items, where
 * the runtime type of each item picks the row type. getItemViewType maps each item to a view type
 * code, onCreateViewHolder inflates the matching layout for that code, and onBindViewHolder fills
 * the row by checking which holder class it received. Strings become section titles, the "全部主题"
 * more row or the "private" row; Album items become album cards; Article items become feed cards;
 * Integer items become a count row. Card taps open the article or album screens, and more-row taps
 * go to an optional OnMoreClickListener.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import unnamed.DateUtil;
import unnamed.ToastUtil;

public class MyPersonalHomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Raw list of mixed item types (String, Album, Article, Integer); getItemViewType and
     * onBindViewHolder cast by position, so each item's type must match the row type it is given.
     */
    private List items;
    private Context context;
    /**
     * Callback for taps on MoreViewHolder rows; while it stays null those taps do nothing.
     */
    private OnMoreClickListener moreClickListener;

    /**
     * Keeps the caller's list reference, so the caller must report any later change to it through
     * the adapter's notify methods before the RecyclerView reads it again.
     */
    public MyPersonalHomePageAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The codes here must match what getItemViewType returns: 0 title, 1 more row, 2 article
        // card, 3 album card, 7 private row, 8 count row.
        switch (viewType) {
            case 0:
                return new TitleViewHolder(inflater.inflate(R.layout.personal_title_item, parent, false));
            case 1:
                return new MoreViewHolder(inflater.inflate(R.layout.personal_more_item, parent, false));
            case 2:
                return new ArticleViewHolder(inflater.inflate(R.layout.article_item, parent, false));
            case 3:
                return new AlbumViewHolder(inflater.inflate(R.layout.personal_manager_album_item, parent, false));
            // Codes 7 and 8 come from a String containing "private" and from an Integer item
            // respectively.
            case 7:
                return new PrivateTrueViewHolder(inflater.inflate(R.layout.my_personal_private_true_item, parent, false));
            case 8:
                return new PrivateFalseViewHolder(inflater.inflate(R.layout.my_personal_private_false_item, parent, false));
            // Any other code gets the cut-off layout, wrapped in MoreViewHolder, so it also takes
            // text from tv_text and forwards clicks to moreClickListener.
            default:
                return new MoreViewHolder(inflater.inflate(R.layout.cut_off_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder class rather than on the view type, so the chosen
        // holder class alone decides how an item is read.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).textView.setText(items.get(position) + "");
        } else if (holder instanceof AlbumViewHolder) {
            // The cast holds because only Album items produce view type 3, which creates an
            // AlbumViewHolder.
            Album bean = (Album) items.get(position);

            // A cover is loaded only for a non-empty image source; both null and "" take the else
            // branch.
            if (bean.getImgSrc() != null && bean.getImgSrc().length() != 0) {
                Glide.with(context).load(bean.getImgSrc()).into(((AlbumViewHolder) holder).coverView);
            } else {
                // Loading a null model still goes through Glide, so a recycled cover view does not
                // keep the previous album's image.
                Glide.with(context).load((String) null).into(((AlbumViewHolder) holder).coverView);
            }
            ((AlbumViewHolder) holder).nameView.setText(bean.getTitle() + "");
            // A null description is shown as an empty string so the recycled view does not keep
            // the text from an earlier binding; for the title, a null becomes the literal "null"
            // through the string concatenation.
            if (bean.getDesc() != null) {
                ((AlbumViewHolder) holder).titleView.setText(bean.getDesc());
            } else {
                ((AlbumViewHolder) holder).titleView.setText("");
            }
            ((AlbumViewHolder) holder).attentionNumView.setText(bean.getAttentionNum() + " 人订阅");
            ((AlbumViewHolder) holder).articleNumView.setText(bean.getArticleNum() + " 篇收录");

        } else if (holder instanceof ArticleViewHolder) {
            // Final so the labelMoreView click listener built below can read the article's id and
            // user nickname.
            final Article bean = (Article) items.get(position);
            ((ArticleViewHolder) holder).hotCommentLayout.setVisibility(View.GONE);

            ((ArticleViewHolder) holder).nameView.setText(bean.getName());
            // Relative avatar paths get the image host prefix, while values already starting with
            // "http" load as they are; for example "u/1.png" becomes host + "u/1.png". An empty or
            // null path skips the load entirely.
            if (bean.getHeadImgUrl() != null && bean.getHeadImgUrl().length() != 0) {
                if (bean.getHeadImgUrl().startsWith("http")) {
                    Glide.with(context).load(bean.getHeadImgUrl()).into(((ArticleViewHolder) holder).avatarView);
                } else {
                    Glide.with(context).load("http://image.talrelix.com/" + bean.getHeadImgUrl()).into(((ArticleViewHolder) holder).avatarView);
                }
            }
            ((ArticleViewHolder) holder).commentsCountView.setText(bean.getCommentsCount() + "");
            ((ArticleViewHolder) holder).favoriteCountView.setText(bean.getFavoriteCount() + "");
            ((ArticleViewHolder) holder).commentsCountView1.setText(bean.getCommentsCount() + "");
            ((ArticleViewHolder) holder).favoriteCountView1.setText(bean.getFavoriteCount() + "");
            ((ArticleViewHolder) holder).titleView.setText(bean.getTitle());
            ((ArticleViewHolder) holder).digestView.setText(bean.getDigest());

            // The money, picture and video icons are set to VISIBLE or GONE on every bind, so no
            // state carries over from a recycled holder.
            if (bean.isFree()) {
                ((ArticleViewHolder) holder).moneyIcon.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).moneyIcon.setVisibility(View.VISIBLE);
            }

            if (!bean.isContainPicture()) {
                ((ArticleViewHolder) holder).pictureIcon.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).pictureIcon.setVisibility(View.VISIBLE);
            }

            if (!bean.isContainVideo()) {
                ((ArticleViewHolder) holder).videoIcon.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).videoIcon.setVisibility(View.VISIBLE);
            }

            // getPictures() is dereferenced here and below, so it must never return null; an empty
            // list hides the photo.
            Log.i("TAG", "onBindViewHolder:size " + bean.getPictures().size());
            if (bean.getPictures().size() != 0) {
                ((ArticleViewHolder) holder).photoView.setVisibility(View.VISIBLE);
                // Only the first picture is shown, using the same rule as the avatar: an "http"
                // prefix loads as is, otherwise the host prefix is added.
                if (bean.getPictures().get(0).startsWith("http")) {
                    Glide.with(context).load(bean.getPictures().get(0)).into(((ArticleViewHolder) holder).photoView);
                } else {
                    Glide.with(context).load("http://image.talrelix.com/" + bean.getPictures().get(0)).into(((ArticleViewHolder) holder).photoView);
                }

            } else {
                ((ArticleViewHolder) holder).photoView.setVisibility(View.GONE);
            }

            // Hides all five label views first, so each case below only has to show the labels it
            // uses.
            for (TextView view : ((ArticleViewHolder) holder).labelViews) {
                view.setVisibility(View.GONE);
            }

            // specialIds is rebuilt from the current article on every bind; the label click
            // listeners read it when tapped, so they always use this article's ids.
            List<Article.SpecialBean> special = bean.getSpecial();
            ((ArticleViewHolder) holder).specialIds.clear();
            for (Article.SpecialBean specialBean : special) {
                ((ArticleViewHolder) holder).specialIds.add(specialBean.getId());
            }
            ((ArticleViewHolder) holder).countLayout.setVisibility(View.GONE);

            // The number of specials decides which labels show. For example, 2 specials show
            // label0 and label1 and their listeners open ids 0 and 1. With 5 or more specials,
            // default shows three labels plus the more label, and label3 stays hidden. The count
            // row appears only when there are no specials.
            switch (special.size()) {
                case 0:
                    ((ArticleViewHolder) holder).countLayout.setVisibility(View.VISIBLE);
                    break;
                // Each case sets listeners only on the labels it shows. Hidden labels may keep old
                // listeners from an earlier binding, but they cannot be tapped while GONE.
                case 1:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(special.get(0).getTitle());

                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The id is looked up in the holder's specialIds at click time rather
                            // than captured from the loop, so a rebind before the tap opens the
                            // new article's special.
                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    break;
                case 2:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(special.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1View.setText(special.get(1).getTitle());

                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    break;
                case 3:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(special.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1View.setText(special.get(1).getTitle());
                    ((ArticleViewHolder) holder).label2View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label2View.setText(special.get(2).getTitle());

                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((ArticleViewHolder) holder).label2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    break;
                case 4:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(special.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1View.setText(special.get(1).getTitle());
                    ((ArticleViewHolder) holder).label2View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label2View.setText(special.get(2).getTitle());
                    ((ArticleViewHolder) holder).label3View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label3View.setText(special.get(3).getTitle());

                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((ArticleViewHolder) holder).label2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    ((ArticleViewHolder) holder).label3View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(3)));
                        }
                    });
                    break;
                // Reached for 5 or more specials; label3 is not used here, so exactly three titles
                // plus the more label are shown.
                default:
                    ((ArticleViewHolder) holder).label0View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label0View.setText(special.get(0).getTitle());
                    ((ArticleViewHolder) holder).label1View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label1View.setText(special.get(1).getTitle());
                    ((ArticleViewHolder) holder).label2View.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).label2View.setText(special.get(2).getTitle());
                    ((ArticleViewHolder) holder).labelMoreView.setVisibility(View.VISIBLE);

                    ((ArticleViewHolder) holder).label0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                        }
                    });
                    ((ArticleViewHolder) holder).label1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                        }
                    });
                    ((ArticleViewHolder) holder).label2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                                    .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                        }
                    });
                    ((ArticleViewHolder) holder).labelMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The more label opens the article detail screen with the article id
                            // and its user's nickname, so getUser() must be non-null for such
                            // articles.
                            context.startActivity(new Intent(context, ArticleDetailActivity.class)
                                    .putExtra("id", bean.getId()).putExtra("NAME",bean.getUser().getNickName()));
                        }
                    });
                    break;
            }

            ((ArticleViewHolder) holder).timeView.setText(DateUtil.formatFeedTime(bean.getPublishTime()));

        } else if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).textView.setText(items.get(position) + "");
        } else if (holder instanceof PrivateFalseViewHolder) {
            ((PrivateFalseViewHolder) holder).specialCountView.setText(items.get(position) + "");
        }
    }

    /**
     * Each item is classified by its runtime type: String gives 0, 1 or 7, Album gives 3, Article
     * gives 2, Integer gives 8. Any other type gives 1 and is then bound as a more row using its
     * toString().
     */
    @Override
    public int getItemViewType(int position) {
        Object data = items.get(position);
        if (data instanceof String) {
            String msg = (String) data;
            // "全部主题" is checked before "private", so a string containing both becomes a more row.
            if (msg.contains("全部主题")) {
                return 1;
            } else if (msg.contains("private")) {
                return 7;
            }
            return 0;
        } else if (data instanceof Album) {
            return 3;
        } else if (data instanceof Article) {
            return 2;
        } else if (data instanceof Integer) {
            return 8;
        }
        // Unknown item types fall back to the more-row code.
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the album card views; AlbumViewHolder rows have no click handling of their own.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        private RoundRectImageView coverView;
        private android.widget.TextView nameView;
        private android.widget.TextView titleView;
        private android.widget.TextView attentionNumView;
        private android.widget.TextView articleNumView;

        public AlbumViewHolder(View view) {
            super(view);

            coverView = (RoundRectImageView) view.findViewById(R.id.img_avatar);
            nameView = (android.widget.TextView) view.findViewById(R.id.tv_name);
            titleView = (android.widget.TextView) view.findViewById(R.id.tv_title);
            attentionNumView = (android.widget.TextView) view.findViewById(R.id.tv_attention_num);
            articleNumView = (android.widget.TextView) view.findViewById(R.id.tv_article_num);

        }
    }

    /**
     * Feed card for one Article. It keeps its own specialIds list so the label listeners can
     * resolve ids after binding.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Filled in onBindViewHolder with the ids of the bound article's specials, in the same
         * order as label0 to label3.
         */
        private List<String> specialIds = new ArrayList<>();

        private LinearLayout countLayout;
        private TextView commentsCountView1;
        private TextView favoriteCountView1;

        private TextView nameView;
        private CircleImageView avatarView;
        private android.widget.TextView timeView;
        private ImageView pictureIcon;
        private ImageView videoIcon;
        private ImageView moneyIcon;
        private android.widget.TextView titleView;
        private android.widget.TextView digestView;
        private RoundRectImageView photoView;
        private TextView label0View;
        private TextView label1View;
        private TextView label2View;
        private TextView label3View;
        private TextView labelMoreView;
        /**
         * Lets onBindViewHolder hide every label in one loop; it must list all five label views,
         * including labelMoreView.
         */
        private TextView[] labelViews;
        private TextView commentsCountView;
        private TextView favoriteCountView;

        private RelativeLayout hotCommentLayout;


        public ArticleViewHolder(View view) {
            super(view);

            countLayout = (LinearLayout) view.findViewById(R.id.ll_count);
            commentsCountView1 = (TextView) view.findViewById(R.id.tv_comments_count1);
            favoriteCountView1 = (TextView) view.findViewById(R.id.tv_favorite_count1);

            nameView = (TextView) view.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) view.findViewById(R.id.img_avatar);
            timeView = (android.widget.TextView) view.findViewById(R.id.tv_time);
            moneyIcon = (ImageView) view.findViewById(R.id.img_money);
            videoIcon = (ImageView) view.findViewById(R.id.img_video);
            pictureIcon = (ImageView) view.findViewById(R.id.img_picture);
            titleView = (android.widget.TextView) view.findViewById(R.id.tv_title);
            digestView = (android.widget.TextView) view.findViewById(R.id.tv_text);
            photoView = (RoundRectImageView) view.findViewById(R.id.img_photo);
            label0View = (TextView) view.findViewById(R.id.tv_label0);
            label1View = (TextView) view.findViewById(R.id.tv_label1);
            label2View = (TextView) view.findViewById(R.id.tv_label2);
            label3View = (TextView) view.findViewById(R.id.tv_label3);
            labelMoreView = (TextView) view.findViewById(R.id.tv_label_more);
            labelViews = new TextView[]{label0View, label1View, label2View, label3View, labelMoreView};
            commentsCountView = (TextView) view.findViewById(R.id.tv_comments_count);
            favoriteCountView = (TextView) view.findViewById(R.id.tv_favorite_count);

            hotCommentLayout = (RelativeLayout) view.findViewById(R.id.rl_hot_comment);

            // The article is looked up by getLayoutPosition() at tap time, so the tap opens
            // whichever Article is currently at that position and passes its id and name as "id"
            // and "NAME".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ArticleDetailActivity.class)

                            .putExtra("id", ((Article) items.get(getLayoutPosition())).getId())
                            .putExtra("NAME", ((Article) items.get(getLayoutPosition())).getName()));

                }
            });
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {

        private android.widget.TextView textView;

        public TitleViewHolder(View view) {
            super(view);

            textView = (android.widget.TextView) view.findViewById(R.id.tv_text);

        }
    }

    /**
     * Used for the "全部主题" row, for unknown item types and for the default cut-off layout; tv_text
     * shows the item's string form.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder {

        private android.widget.TextView textView;

        public MoreViewHolder(View view) {
            super(view);

            textView = (android.widget.TextView) view.findViewById(R.id.tv_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row forwards taps to the listener, which has no knowledge of which
                    // row was tapped.
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick();
                    }
                }
            });

        }
    }

    /**
     * Shows an Integer item (view type 8) as text in the count field.
     */
    public class PrivateFalseViewHolder extends RecyclerView.ViewHolder {

        private android.widget.TextView specialCountView;

        public PrivateFalseViewHolder(View view) {
            super(view);

            specialCountView = (android.widget.TextView) view.findViewById(R.id.tv_attention_special_count);
        }
    }

    /**
     * Row for strings containing "private". onBindViewHolder has no branch for this holder, so its
     * count field keeps the text from the layout.
     */
    public class PrivateTrueViewHolder extends RecyclerView.ViewHolder {

        private android.widget.TextView specialCountView;

        public PrivateTrueViewHolder(View view) {
            super(view);

            specialCountView = (android.widget.TextView) view.findViewById(R.id.tv_attention_special_count);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the private row only shows a toast reading "订阅的专辑" ("subscribed
                    // albums").
                    ToastUtil.showToast("订阅的专辑");
                }
            });
        }
    }

    /**
     * Implemented by the host to react when a more row is tapped.
     */
    public interface OnMoreClickListener {
        void onMoreClick();
    }

}
