/*
 * Renders a personal home page list in which each entry of one untyped list is a String, Album,
 * Article or Integer, and each gets its own row layout. getItemViewType maps an entry's runtime
 * class, and for Strings their content, to a view-type number. onCreateViewHolder turns that
 * number into a layout and holder class, and onBindViewHolder dispatches on the holder class to
 * fill it from items.get(position), so the three methods must agree on the numbers. Click handlers
 * set in the holders read items and context later, at click time, and open ThematicDetailsActivity
 * or ArticleDetailActivity with an "id" extra.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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

import unnamed.DateUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ToastUtil;

public class PersonalHomePageAdapter extends
    RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Raw list that holds mixed element types and is read directly on every bind and click. Its
   * elements' classes decide the row types, and an entry whose class matches none of the checks
   * becomes a type 1 row.
   */
  private List items;
  private LayoutInflater inflater;
  private Context context;
  /**
   * Called by MoreViewHolder row taps, and only when it is non-null.
   */
  private OnMoreClickListener moreListener;
  /**
   * Default options, applied only when an article's first picture is loaded from a value
   * containing "http".
   */
  private RequestOptions imageOptions;

  public PersonalHomePageAdapter(List items, Context context) {
    this.items = items;
    this.context = context;
    inflater = LayoutInflater.from(context);
    imageOptions = new RequestOptions();
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    RecyclerView.ViewHolder holder;
    // Type numbers come from getItemViewType: 0 title, 1 more, 2 article, 3 album, 7 private
    // string, 8 Integer.
    switch (viewType) {
      case 0://title
        holder = new TitleViewHolder(
            inflater.inflate(R.layout.personal_title_item, parent, false));
        break;
      case 1:
        holder = new MoreViewHolder(
            inflater.inflate(R.layout.personal_more_item, parent, false));
        break;
      case 2://article
        holder = new ArticleViewHolder(
            inflater.inflate(R.layout.article_item, parent, false));
        break;
      case 3: //专辑
        holder = new AlbumViewHolder(
            inflater.inflate(R.layout.personal_manager_album_item, parent,
                false));
        break;
      case 7:
        holder = new PrivateTrueViewHolder(
            inflater.inflate(R.layout.personal_private_true_item, parent,
                false));
        break;
      case 8:
        holder = new PrivateFalseViewHolder(
            inflater.inflate(R.layout.personal_private_false_item, parent,
                false));
        break;
      // A number not listed above inflates the cut-off layout but still yields a MoreViewHolder,
      // so binding fills it like a "more" row.
      default:
        holder = new MoreViewHolder(
            inflater.inflate(R.layout.cut_off_item, parent, false));
        break;
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
      int position) {
    // Binding branches on the holder's class rather than the view type, so types 1 and default
    // share the MoreViewHolder branch. A PrivateTrueViewHolder matches no branch and shows only
    // its inflated layout.
    if (holder instanceof TitleViewHolder) {
      ((TitleViewHolder) holder).textView.setText(items.get(position) + "");
    } else if (holder instanceof AlbumViewHolder) {
      Album item = (Album) items.get(position);
      // A null or empty image source skips the Glide load.
      if (item.getImgSrc() != null && item.getImgSrc().length() != 0) {
        Glide.with(context).load(item.getImgSrc()).into(
            ((AlbumViewHolder) holder).avatarView);
      }
      ((AlbumViewHolder) holder).nameView.setText(item.getTitle() + "");
      // A null description leaves the title view's current text unchanged.
      if (item.getDesc() != null) {
        ((AlbumViewHolder) holder).titleView.setText(item.getDesc());
      }

      ((AlbumViewHolder) holder).attentionNumView
          .setText(item.getAttentionNum() + " 人订阅");
      ((AlbumViewHolder) holder).articleNumView
          .setText(item.getArticleNum() + " 篇收录");
    } else if (holder instanceof ArticleViewHolder) {
      Article article = (Article) items.get(position);
      ((ArticleViewHolder) holder).hotCommentLayout.setVisibility(View.GONE);
      ((ArticleViewHolder) holder).nameView.setText(article.getName());
      // length() is called directly, so each bound Article needs a non-null head image URL.
      if (article.getHeadImgUrl().length() != 0) {
        String img = article.getHeadImgUrl();
        // Values starting with "http" (which includes "https") load as given. Any other value is
        // treated as a relative path and prefixed with the fixed image host, so "a/b.jpg" loads
        // from host + "a/b.jpg".
        if (img.startsWith("http")) {
          Glide.with(context).load(img).into(
              ((ArticleViewHolder) holder).avatarView);
        } else {
          Glide.with(context).load("http://image.sportsnews.example/" + img).into(
              ((ArticleViewHolder) holder).avatarView);
        }
      }
      ((ArticleViewHolder) holder).commentsCountView
          .setText(article.getCommentsCount() + "");
      ((ArticleViewHolder) holder).favoriteCountView
          .setText(article.getFavoriteCount() + "");

      ((ArticleViewHolder) holder).commentsCount1View
          .setText(article.getCommentsCount() + "");
      ((ArticleViewHolder) holder).favoriteCount1View
          .setText(article.getFavoriteCount() + "");

      ((ArticleViewHolder) holder).titleView.setText(article.getTitle());
      ((ArticleViewHolder) holder).digestView.setText(article.getDigest());
      // Each flag icon is set both ways on every bind, because a recycled holder may still show
      // the previous article's state.
      if (article.isFree()) {
        ((ArticleViewHolder) holder).moneyIcon.setVisibility(View.GONE);
      } else {
        ((ArticleViewHolder) holder).moneyIcon.setVisibility(View.VISIBLE);
      }

      if (!article.isContainPicture()) {
        ((ArticleViewHolder) holder).pictureIcon.setVisibility(View.GONE);
      } else {
        ((ArticleViewHolder) holder).pictureIcon.setVisibility(View.VISIBLE);
      }

      if (!article.isContainVideo()) {
        ((ArticleViewHolder) holder).videoIcon.setVisibility(View.GONE);
      } else {
        ((ArticleViewHolder) holder).videoIcon.setVisibility(View.VISIBLE);
      }

      // getPictures() must be non-null, and only its first entry is shown. Unlike the avatar
      // check, this one uses contains("http") rather than startsWith.
      if (article.getPictures().size() != 0) {
        ((ArticleViewHolder) holder).photoView.setVisibility(View.VISIBLE);
        if (article.getPictures().get(0).contains("http")) {
          Glide.with(context).applyDefaultRequestOptions(imageOptions).load(
              article.getPictures().get(0))
              .into(((ArticleViewHolder) holder).photoView);
        } else {
          Glide.with(context).load(
              "http://image.sportsnews.example/" + article.getPictures().get(0)).into(
              ((ArticleViewHolder) holder).photoView);
        }
      } else {
        ((ArticleViewHolder) holder).photoView.setVisibility(View.GONE);
      }

      // All five labels are hidden first, so the switch below only has to reveal the ones the
      // current article needs on this recycled holder.
      for (TextView v : ((ArticleViewHolder) holder).labelViews) {
        v.setVisibility(View.GONE);
      }

      // specialIds is rebuilt on every bind, because the label click listeners read it when tapped
      // rather than copying an id when bound. This keeps a recycled holder's taps pointing at the
      // current article's specials.
      List<Article.SpecialBean> list = article.getSpecial();
      ((ArticleViewHolder) holder).specialIds.clear();
      for (Article.SpecialBean special : list) {
        ((ArticleViewHolder) holder).specialIds.add(special.getId());
      }
      ((ArticleViewHolder) holder).countLayout.setVisibility(View.GONE);
      // 0 specials shows countLayout and no labels, 1 to 4 show that many labels in order, and 5
      // or more show labels 0 to 2 plus labelViewMore. For example, 6 specials show three titles
      // and the "more" label, and specials 4 and 5 are not shown.
      switch (list.size()) {
        case 0:
          ((ArticleViewHolder) holder).countLayout.setVisibility(View.VISIBLE);
          break;
        case 1:
          ((ArticleViewHolder) holder).labelView0.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView0.setText(list.get(0).getTitle());
          ((ArticleViewHolder) holder).labelView0.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Reads specialIds at tap time, so it opens the special bound most recently at
                  // index 0.
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                }
              });
          break;
        case 2:
          ((ArticleViewHolder) holder).labelView0.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView0.setText(list.get(0).getTitle());
          ((ArticleViewHolder) holder).labelView1.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView1.setText(list.get(1).getTitle());
          ((ArticleViewHolder) holder).labelView0.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                }
              });
          ((ArticleViewHolder) holder).labelView1.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                }
              });
          break;
        case 3:
          ((ArticleViewHolder) holder).labelView0.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView0.setText(list.get(0).getTitle());
          ((ArticleViewHolder) holder).labelView1.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView1.setText(list.get(1).getTitle());
          ((ArticleViewHolder) holder).labelView2.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView2.setText(list.get(2).getTitle());
          ((ArticleViewHolder) holder).labelView0.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                }
              });
          ((ArticleViewHolder) holder).labelView1.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                }
              });
          ((ArticleViewHolder) holder).labelView2.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                }
              });
          break;
        case 4:
          ((ArticleViewHolder) holder).labelView0.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView0.setText(list.get(0).getTitle());
          ((ArticleViewHolder) holder).labelView1.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView1.setText(list.get(1).getTitle());
          ((ArticleViewHolder) holder).labelView2.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView2.setText(list.get(2).getTitle());
          ((ArticleViewHolder) holder).labelView3.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView3.setText(list.get(3).getTitle());
          ((ArticleViewHolder) holder).labelView0.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                }
              });
          ((ArticleViewHolder) holder).labelView1.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                }
              });
          ((ArticleViewHolder) holder).labelView2.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                }
              });
          ((ArticleViewHolder) holder).labelView3.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(3)));
                }
              });
          break;
        default:
          ((ArticleViewHolder) holder).labelView0.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView0.setText(list.get(0).getTitle());
          ((ArticleViewHolder) holder).labelView1.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView1.setText(list.get(1).getTitle());
          ((ArticleViewHolder) holder).labelView2.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView2.setText(list.get(2).getTitle());
          ((ArticleViewHolder) holder).labelViewMore.setVisibility(View.VISIBLE);
          ((ArticleViewHolder) holder).labelView0.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(0)));
                }
              });
          ((ArticleViewHolder) holder).labelView1.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(1)));
                }
              });
          ((ArticleViewHolder) holder).labelView2.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  context.startActivity(new Intent(context, ThematicDetailsActivity.class)
                      .putExtra("id", ((ArticleViewHolder) holder).specialIds.get(2)));
                }
              });
          ((ArticleViewHolder) holder).labelViewMore.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Unlike the special labels, the "more" label opens the article's detail page,
                  // passing its id and the user's nickname. getUser() must therefore be non-null
                  // when tapped.
                  context.startActivity(new Intent(context, ArticleDetailActivity.class)
                      .putExtra("id", article.getId()).putExtra("NAME",
                          article.getUser().getNickName()));
                }
              });
          break;
      }
      ((ArticleViewHolder) holder).timeView
          .setText(DateUtil.formatFeedTime(article.getPublishTime()));
    } else if (holder instanceof MoreViewHolder) {
      ((MoreViewHolder) holder).textView.setText(items.get(position) + "");
    } else if (holder instanceof PrivateFalseViewHolder) {
      ((PrivateFalseViewHolder) holder).attentionSpecialCountView
          .setText(items.get(position) + "");
    }
  }

  /**
   * The checks run in order, so a String containing both "全部主题" and "private" becomes type 1, not
   * 7. Any other String is a title (0). Album is 3, Article is 2, Integer is 8, and anything else,
   * including null, is 1.
   */
  @Override public int getItemViewType(int position) {
    Object data = items.get(position);
    if (data instanceof String) {
      String dataString = (String) data;
      if (dataString.contains("全部主题")) {
        return 1;
      }

      if (dataString.contains("private")) {
        return 7;
      }
      return 0;
    } if (data instanceof Album) {
      return 3;
    } if (data instanceof Article) {
      return 2;
    } if (data instanceof Integer) {
      return 8;
    }

    return 1;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  /**
   * Holds the single text view that a title String is written into.
   */
  public class TitleViewHolder extends RecyclerView.ViewHolder {

    private android.widget.TextView textView;

    public TitleViewHolder(View rootView) {
      super(rootView);
      textView = rootView.findViewById(R.id.tv_text);
    }
  }

  /**
   * The whole row is clickable and forwards to moreListener. The text is filled in
   * onBindViewHolder.
   */
  public class MoreViewHolder extends RecyclerView.ViewHolder {

    private android.widget.TextView textView;

    public MoreViewHolder(View rootView) {
      super(rootView);
      textView = rootView.findViewById(R.id.tv_text);
      rootView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (moreListener != null) {
            moreListener.onMoreClick();
          }
        }
      });
    }
  }

  /**
   * Its count view is looked up but never filled by onBindViewHolder. A tap anywhere on the row
   * shows a fixed toast.
   */
  public class PrivateTrueViewHolder extends RecyclerView.ViewHolder {

    private android.widget.TextView attentionSpecialCountView;

    public PrivateTrueViewHolder(View rootView) {
      super(rootView);
      attentionSpecialCountView =
          rootView.findViewById(R.id.tv_attention_special_count);
      rootView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          ToastUtil.showToast("订阅的专辑");
        }
      });
    }
  }

  /**
   * The count view gets the Integer entry's text at bind time. Its empty click listener makes the
   * view clickable, so taps on it are handled there and do nothing.
   */
  public class PrivateFalseViewHolder extends RecyclerView.ViewHolder {

    private android.widget.TextView attentionSpecialCountView;

    public PrivateFalseViewHolder(View rootView) {
      super(rootView);
      attentionSpecialCountView =
          rootView.findViewById(R.id.tv_attention_special_count);
      attentionSpecialCountView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {

        }
      });
    }
  }

  /**
   * Caches every child view of an article row once, so that binding only sets values and
   * visibility.
   */
  public class ArticleViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView avatarView;
    private LinearLayout countLayout;
    private TextView commentsCount1View;
    private TextView favoriteCount1View;
    private TextView nameView;
    private TextView commentsCountView;
    private TextView favoriteCountView;
    private android.widget.TextView timeView;
    private RoundRectImageView photoView;
    private android.widget.TextView titleView;
    private android.widget.TextView digestView;
    private ImageView moneyIcon;
    private ImageView videoIcon;
    private ImageView pictureIcon;
    private RelativeLayout hotCommentLayout;
    /**
     * Ids of the bound article's specials, index-aligned with labelView0 to labelView2/3. It is
     * cleared and refilled on each bind.
     */
    private List<String> specialIds = new ArrayList<>();//主题id的列表

    //标签
    private TextView labelView0;
    private TextView labelView1;
    private TextView labelView2;
    private TextView labelView3;
    private TextView labelViewMore;

    private TextView[] labelViews;

    public ArticleViewHolder(View rootView) {
      super(rootView);
      countLayout = (LinearLayout) rootView.findViewById(R.id.ll_count);
      commentsCount1View = rootView.findViewById(R.id.tv_comments_count1);
      favoriteCount1View = rootView.findViewById(R.id.tv_favorite_count1);
      nameView = rootView.findViewById(R.id.tv_name);
      avatarView = rootView.findViewById(R.id.img_avatar);
      timeView = rootView.findViewById(R.id.tv_time);
      moneyIcon = rootView.findViewById(R.id.img_money);
      videoIcon = rootView.findViewById(R.id.img_video);
      pictureIcon = rootView.findViewById(R.id.img_picture);
      titleView = rootView.findViewById(R.id.tv_title);
      digestView = rootView.findViewById(R.id.tv_text);
      photoView = rootView.findViewById(R.id.img_photo);

      labelView0 = (TextView) rootView.findViewById(R.id.tv_label0);
      labelView1 = (TextView) rootView.findViewById(R.id.tv_label1);
      labelView2 = (TextView) rootView.findViewById(R.id.tv_label2);
      labelView3 = (TextView) rootView.findViewById(R.id.tv_label3);
      labelViewMore = (TextView) rootView.findViewById(R.id.tv_label_more);

      // Collected so that onBindViewHolder can hide every label, including "more", in one loop
      // before showing the ones needed.
      labelViews =
          new TextView[] { labelView0, labelView1, labelView2, labelView3,
              labelViewMore };

      commentsCountView = rootView.findViewById(R.id.tv_comments_count);
      favoriteCountView = rootView.findViewById(R.id.tv_favorite_count);
      hotCommentLayout = rootView.findViewById(R.id.rl_hot_comment);
      // The entry is looked up at tap time via getLayoutPosition() and cast to Article. This
      // holder is only created for type 2, which getItemViewType returns only for Article entries.
      rootView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          context.startActivity(new Intent(context, ArticleDetailActivity.class)
              .putExtra("id", ((Article) items.get(getLayoutPosition())).getId())
              .putExtra("NAME", ((Article) items.get(getLayoutPosition())).getName()));
        }
      });
    }
  }

  /**
   * Album rows have no click handling here. Text and the image are set in onBindViewHolder.
   */
  public class AlbumViewHolder extends RecyclerView.ViewHolder {

    private RoundRectImageView avatarView;
    private android.widget.TextView nameView;
    private android.widget.TextView titleView;
    private android.widget.TextView attentionNumView;
    private android.widget.TextView articleNumView;

    public AlbumViewHolder(View rootView) {
      super(rootView);
      avatarView = rootView.findViewById(R.id.img_avatar);
      nameView = rootView.findViewById(R.id.tv_name);
      titleView = rootView.findViewById(R.id.tv_title);
      attentionNumView = rootView.findViewById(R.id.tv_attention_num);
      articleNumView = rootView.findViewById(R.id.tv_article_num);
    }
  }

  /**
   * Receives taps on "more" rows. It takes no arguments, so it does not say which row was tapped.
   */
  public interface OnMoreClickListener {

    void onMoreClick();
  }
}
