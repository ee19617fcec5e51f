/*
 * Lists followed public accounts (PublicNum), each in a swipe-menu row with a push-remind toggle
 * and two subscribe/unsubscribe views. The RecyclerView callbacks forward to the typed
 * createItemHolder and onBindViewHolder(ViewHolder,int). Binding sets the avatar, name, and the
 * selected state and text of each toggle from the item's flags. Taps change no data themselves:
 * they pass position, id and the item's current flag to the listener given to setListener, vibrate
 * for attention taps, then close the swipe menu.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.PublicNum;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;
import unnamed.VibratorUtil;

public class PublicNumAdapter extends RecyclerView.Adapter {

  private List items;
  private LayoutInflater inflater;
  private Context context;
  private OnPublicNumActionListener listener;

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
      int position) {
    // The cast holds because createItemHolder is the only place holders are made, and it always
    // builds this ViewHolder.
    onBindViewHolder((ViewHolder) holder, position);
  }

  @Override @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return createItemHolder(parent, viewType);
  }

  public PublicNumAdapter(List items, Context context) {
    // A null list is replaced by an empty CopyOnWriteArrayList, so getItemCount returns 0 instead
    // of failing.
    this.items = items == null ? new CopyOnWriteArrayList<>() : items;
    this.context = context;
    inflater = LayoutInflater.from(context);
  }

  @NonNull public ViewHolder createItemHolder(@NonNull ViewGroup parent,
      int viewType) {
    return new ViewHolder(
        inflater.inflate(R.layout.public_num_item, parent, false));
  }

  public void onBindViewHolder(@NonNull ViewHolder holder,
      int position) {
    PublicNum item = (PublicNum) items.get(position);
    // A null or empty avatar URL loads the layout's placeholder, so no previous avatar is left.
    if (item.getHeadImgUrl() != null && item.getHeadImgUrl().length() != 0) {
      Glide.with(context).load(item.getHeadImgUrl())
          .into(holder.avatarView);
    } else {
      Glide.with(context).load(R.mipmap.avatar_place_holder)
          .into(holder.avatarView);
    }
    holder.titleView.setText(item.getWeChatName());

    // The remind toggle's text shows the action a tap would take: close_remind when push is on,
    // open_remind when off.
    setRemindState(item.isPush(), holder.openRemindView);
    setAttentionState(item.isAttention(), holder.cancelAttentionView);
    // Both attention views get the same state, so whichever one the layout exposes shows it.
    setAttentionState(item.isAttention(), holder.attentionView);
  }

  /**
   * 订阅 or 取消订阅
   *
   * @param attention true：已关注 false：不关注
   */
  private void setAttentionState(boolean attention, TextView view) {
    // Selected mirrors the flag, which lets a state-based background in the layout reflect it. The
    // text shows the opposite action, such as "取消订阅" when already followed.
    view.setSelected(attention);
    if (attention) {
      view.setText("取消订阅");
    } else {
      view.setText("订阅");
    }
  }

  /**
   * 推送提醒 or 关闭提醒
   *
   * @param remind 推送提醒 true or 关闭提醒 false
   */
  private void setRemindState(boolean remind, TextView view) {
    view.setSelected(remind);
    if (remind) {
      view.setText(R.string.close_remind);
    } else {
      view.setText(R.string.open_remind);
    }
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public void setListener(OnPublicNumActionListener l) {
    listener = l;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    private SwipeMenuLayout swipeMenu;
    private RoundRectImageView avatarView;
    private android.widget.TextView titleView;
    private TextView openRemindView;
    private TextView cancelAttentionView;
    private TextView attentionView;

    public ViewHolder(View rootView) {
      super(rootView);
      swipeMenu = rootView.findViewById(R.id.swipe);
      avatarView = rootView.findViewById(R.id.img_avatar);
      titleView = rootView.findViewById(R.id.tv_title);
      openRemindView = rootView.findViewById(R.id.tv_open_remind);
      cancelAttentionView = rootView.findViewById(R.id.tv_cancel_attention);
      attentionView = rootView.findViewById(R.id.tv_attention);
      openRemindView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          //推送开关
          if (listener != null) {
            listener.onPushToggle(getLayoutPosition(),
                ((PublicNum) items.get(getLayoutPosition())).getId(),
                ((PublicNum) items.get(getLayoutPosition())).isPush());
            swipeMenu.quickClose();
          }
        }
      });

      cancelAttentionView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          //取消关注
          if (listener != null) {
            // Vibration and menu closing happen only when a listener is set, and the listener is
            // given the flag from before the toggle.
            VibratorUtil.vibrate(context);
            listener.onAttentionToggle(getLayoutPosition(),
                ((PublicNum) items.get(getLayoutPosition())).getId(),
                ((PublicNum) items.get(getLayoutPosition())).isAttention());
            swipeMenu.quickClose();
          }
        }
      });

      attentionView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (listener != null) {
            VibratorUtil.vibrate(context);
            listener.onAttentionToggle(getLayoutPosition(),
                ((PublicNum) items.get(getLayoutPosition())).getId(),
                ((PublicNum) items.get(getLayoutPosition())).isAttention());
            swipeMenu.quickClose();
          }
        }
      });
    }
  }

  /**
   * Each callback receives the row position, the account id and the current flag, so the receiver
   * derives the new value by negating it.
   */
  public interface OnPublicNumActionListener {
    void onPushToggle(int position, String id, boolean push);

    void onAttentionToggle(int position, String id, boolean attention);
  }
}
