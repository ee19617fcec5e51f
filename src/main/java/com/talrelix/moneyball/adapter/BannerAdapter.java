/*
 * Feeds images to a banner carousel: each row loads a BannerBean's image with Glide and forwards
 * taps to a BannerLayout click listener. The item count equals the list size, or 0 when the list
 * is null. Binding maps the position into the list with a modulo, and it re-installs the click
 * handler each time so it reports the banner now shown. A tap passes the banner's link, type,
 * article, album and user ids to the listener.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.library.banner.BannerLayout;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.BannerBean;

import java.util.List;

import com.bumptech.glide.Glide;

public class BannerAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * May be null; getItemCount and onBindViewHolder both guard against it.
     */
    private List<BannerBean> banners;
    private BannerLayout.OnBannerItemClickListener listener;

    public BannerAdapter(List<BannerBean> banners, Context context) {
        this.banners = banners;
        this.context = context;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent's context; the stored context is used only for Glide.
        return new BannerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_carousel, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Also guards against a division by zero in the modulo below.
        if ((banners == null) || (banners.isEmpty())) {
            return;
        }
        // positions wrap around the banner list
        int realPosition = i % banners.size();
        final BannerBean banner = banners.get(realPosition);
        BannerViewHolder holder = (BannerViewHolder) viewHolder;
        ImageView imageView = holder.imageView;
        Glide.with(context).load(banner.getImgSrc()).into(imageView);
        // Set on each bind with the captured banner, so a recycled image view reports its current
        // banner; the listener field is read at tap time.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(banner.getHref(), banner.getType(), banner.getArticleId(), banner.getSpecialId(), banner.getUserId());
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return banners != null ? banners.size() : 0;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        BannerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
