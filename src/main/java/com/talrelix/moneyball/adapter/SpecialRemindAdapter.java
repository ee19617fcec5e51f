/*
 * Shows reminder messages in a RecyclerView, each row with the sender's name, avatar and time,
 * plus an optional article preview and an optional album link. onBindViewHolder fills a recycled
 * ViewHolder from the Msg at its position and resets every view that could still hold a previous
 * row's state. The click listeners are wired once in the ViewHolder constructor and read the row's
 * Msg again at click time through getLayoutPosition(). Clicks open a user home page, an article
 * detail screen or an album detail screen, each passing an "id" extra.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.Msg;
import com.talrelix.moneyball.bean.User;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;
import com.bumptech.glide.Glide;
import unnamed.SpanTouchHandler;
import unnamed.SpannableTextFactory;

public class SpecialRemindAdapter extends RecyclerView.Adapter<SpecialRemindAdapter.ViewHolder>{

	private LayoutInflater inflater;

	/**
	 * Messages in row order, kept by reference from the constructor, so getItemCount and the click
	 * listeners see any later change and the owner must notify the adapter.
	 */
	private List<Msg> items;

	private Context context;

	public class ViewHolder extends RecyclerView.ViewHolder{

		private RelativeLayout avatarLayout;
		private CircleImageView avatarImage;
		private TextView nameText;
		private android.widget.TextView timeText;
		private LinearLayout upLayout;
		private ImageView photoImage;
		private android.widget.TextView titleText;
		private android.widget.TextView contentText;
		private LinearLayout downLayout;
		private android.widget.TextView infoText;
		private android.widget.TextView albumNameText;

		public ViewHolder(View itemView) {
			super(itemView);
			this.avatarLayout = (RelativeLayout) itemView.findViewById(R.id.rl_avatar);
			this.avatarImage = (CircleImageView) itemView.findViewById(R.id.img_avatar);
			this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
			this.timeText = (android.widget.TextView) itemView.findViewById(R.id.tv_time);
			this.upLayout = (LinearLayout) itemView.findViewById(R.id.ll_up);
			this.photoImage = (ImageView) itemView.findViewById(R.id.img_photo);
			this.titleText = (android.widget.TextView) itemView.findViewById(R.id.tv_title);
			this.contentText = (android.widget.TextView) itemView.findViewById(R.id.tv_text_content);
			this.downLayout = (LinearLayout) itemView.findViewById(R.id.ll_down);
			this.infoText = (android.widget.TextView) itemView.findViewById(R.id.tv_text_info);
			this.albumNameText = (android.widget.TextView) itemView.findViewById(R.id.tv_album_name);

			// Tapping the name opens MyHomePageActivity when the sender's id equals the logged-in
			// user's id in GoldenBallApplication.userInfo, and PersonalHomePageActivity otherwise;
			// both receive the sender id as "id".
			this.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(items.get(getLayoutPosition()).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
						context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", items.get(getLayoutPosition()).getUser().getId()));
					}else{
						context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", items.get(getLayoutPosition()).getUser().getId()));
					}
				}
			});
			// Avatar taps follow the same rule as name taps.
			this.avatarImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(items.get(getLayoutPosition()).getUser().getId().equals(GoldenBallApplication.userInfo.getId())){
						context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id", items.get(getLayoutPosition()).getUser().getId()));
					}else{
						context.startActivity(new Intent(context, PersonalHomePageActivity.class).putExtra("id", items.get(getLayoutPosition()).getUser().getId()));
					}
				}
			});
			// A row tap prefers the article: with an article it opens ArticleDetailActivity with
			// the article id and the author's nickname as "NAME". Only without an article does it
			// open ThematicDetailsActivity for the album, and with neither nothing happens.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (items.get(getLayoutPosition()).getArticle() != null) {
						context.startActivity(new Intent(context, ArticleDetailActivity.class)
								.putExtra("id", items.get(getLayoutPosition()).getArticle().getId())
								.putExtra("NAME", items.get(getLayoutPosition()).getArticle().getUser().getNickName()));
					} else if (items.get(getLayoutPosition()).getSpecial() != null) {
						context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id", items.get(getLayoutPosition()).getSpecial().getId()));
					}
				}
			});

			// The picture block and the text-only block handle their own clicks, so the row's
			// listener does not fire for them; they repeat the same routing.
			this.upLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(items.get(getLayoutPosition()).getArticle()!=null){
						context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id",items.get(getLayoutPosition()).getArticle().getId()).putExtra("NAME",items.get(getLayoutPosition()).getArticle().getUser().getNickName()));
					}else if(items.get(getLayoutPosition()).getSpecial()!=null){
						context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id",items.get(getLayoutPosition()).getSpecial().getId()));
					}
				}
			});
			this.downLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(items.get(getLayoutPosition()).getArticle()!=null){
						context.startActivity(new Intent(context, ArticleDetailActivity.class).putExtra("id",items.get(getLayoutPosition()).getArticle().getId()).putExtra("NAME",items.get(getLayoutPosition()).getArticle().getUser().getNickName()));
					}else if(items.get(getLayoutPosition()).getSpecial()!=null){
						context.startActivity(new Intent(context, ThematicDetailsActivity.class).putExtra("id",items.get(getLayoutPosition()).getSpecial().getId()));
					}
				}
			});
		}

	}

	public SpecialRemindAdapter(List<Msg> items, Context context){
		// A null list becomes an empty CopyOnWriteArrayList, so getItemCount returns 0 instead of
		// failing.
		this.items = items==null?new CopyOnWriteArrayList<Msg>():items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public SpecialRemindAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// With attachToRoot false the RecyclerView adds the row itself; parent is passed only so
		// the layout params resolve.
		return new ViewHolder(inflater.inflate(R.layout.special_remind_item,parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Msg msgInfo = items.get(position);
		holder.timeText.setText(DateUtil.formatShortTime(msgInfo.getCreateTime()));

		User user = msgInfo.getUser();
		if(user!=null){
			holder.nameText.setText(user.getNickName());
			// Children 1 and 2 of the avatar layout are shown only when the sender's role equals
			// 3. They are hidden for any other role and when the message has no user, so a
			// recycled row never keeps them.
			if(user.getRole() == 3){
				holder.avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
				holder.avatarLayout.getChildAt(2).setVisibility(View.VISIBLE);
			}else{
				holder.avatarLayout.getChildAt(1).setVisibility(View.GONE);
				holder.avatarLayout.getChildAt(2).setVisibility(View.GONE);
			}
		}else{
			holder.avatarLayout.getChildAt(1).setVisibility(View.GONE);
			holder.avatarLayout.getChildAt(2).setVisibility(View.GONE);
		}

		// Loading null first clears the avatar, so a recycled row shows no earlier sender's
		// picture. The real avatar is loaded below only when the message has an article and its
		// user has a non-empty image path.
		Glide.with(context).load((String) null).into(holder.avatarImage);
		Article article = msgInfo.getArticle();
		if(article!=null){
			if(user != null){
				if(user.getHeadImgUrl().length()!=0){
					// A path starting with "http" loads as given, and any other path is prefixed
					// with the media server base; the article picture below follows the same rule.
					if(user.getHeadImgUrl().startsWith("http")){
						Glide.with(context).load(user.getHeadImgUrl()).into(holder.avatarImage);
					}else{
						Glide.with(context).load("http://media.example/" + user.getHeadImgUrl()).into(holder.avatarImage);
					}
				}
			}

			// Exactly one block is visible: an empty first picture URL shows the text-only down
			// block with the digest, and any other value shows the up block with picture, title
			// and digest. Visibility is only set when it differs.
			if(article.getFirstPictureUrl().length()==0) {
				if(holder.upLayout.getVisibility()==View.VISIBLE){
					holder.upLayout.setVisibility(View.GONE);
				}
				if(holder.downLayout.getVisibility()!=View.VISIBLE) {
					holder.downLayout.setVisibility(View.VISIBLE);
				}
				if(user != null){
					holder.infoText.setText(article.getDigest());
				}else{
					holder.infoText.setText(article.getDigest());
				}
			}else{
				if(holder.upLayout.getVisibility() != View.VISIBLE){
					holder.upLayout.setVisibility(View.VISIBLE);
				}
				if(holder.downLayout.getVisibility() == View.VISIBLE) {
					holder.downLayout.setVisibility(View.GONE);
				}

				if(article.getFirstPictureUrl().startsWith("http")){
					Glide.with(context).load(article.getFirstPictureUrl()).into(holder.photoImage);
				}else{
					Glide.with(context).load("http://media.example/" + article.getFirstPictureUrl()).into(holder.photoImage);
				}

				holder.titleText.setText(article.getTitle());
				holder.contentText.setText(article.getDigest());

			}

		}

		// The album title and id are built into a span, and SpanTouchHandler becomes the movement
		// method, through which a TextView passes touches to spans in its text.
		Album special = msgInfo.getSpecial();
		if(special != null) {
			holder.albumNameText.setText(SpannableTextFactory.buildCollectSpan(context, special.getTitle(), special.getId()));
			holder.albumNameText.setMovementMethod(new SpanTouchHandler());
		}else{
			// Clearing the text keeps a recycled row from showing the previous message's album.
			holder.albumNameText.setText("");
		}
	}
}
