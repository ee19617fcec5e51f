/*
 * Shows a list of banners as an image carousel that pages endlessly and opens a different screen
 * when a banner is tapped. The pager is told it has a huge number of pages, and each page position
 * is reduced modulo the banner count to pick a banner. Before each update, startUpdate moves the
 * pager back to a page near the middle when it reaches either end. Pages are made in
 * instantiateItem and removed in destroyItem, and the inflated view is also the page key.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.ContentActivity;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.activity.SpecialGroupActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.bean.BannerBean;

import java.util.List;

import com.bumptech.glide.Glide;

public class BannerPagerAdapter extends PagerAdapter {
    /**
     * Read on every page build and on every startUpdate, so its current size controls the mapping
     * from page position to banner.
     */
    private List<BannerBean> banners;
    private Context context;

    public BannerPagerAdapter(List<BannerBean> banners, Context context) {
        this.banners = banners;
        this.context = context;
    }

    /**
     * The largest int is reported as the page count so the user never reaches a real end;
     * getRealPosition maps each page back to a banner.
     */
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so all
     * visible pages are rebuilt from the current banners.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; it is attached to the container below only when there is a
        // banner to show.
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_carousel,null,false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView textView= (TextView) view.findViewById(R.id.tv_title);
        // Without this guard getRealPosition would divide by zero; an empty list returns a blank
        // view that is never added to the container.
        if (banners.size()!=0) {
            final BannerBean banner = banners.get(getRealPosition(position));
            textView.setText(banner.getTitle());
            // Full URLs load as they are, and any other value is treated as a path on the image
            // host.
            if (banner.getImgSrc().startsWith("http")){
                Glide.with(context).load(banner.getImgSrc()).into(image);
            }else {
                Glide.with(context).load("http://image.example/"+banner.getImgSrc()).into(image);
            }
            container.addView(view);
            // The listener keeps this page's banner, so a tap acts on the banner the page was
            // built for.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = banner.getType();
                    String articleId = banner.getArticleId();
                    String specialId = banner.getSpecialId();
                    String href = banner.getHref();
                    String userId = banner.getUserId();

                    // The type picks the target screen, and types 1 to 4 do nothing if their id or
                    // link is empty; only one branch can match because type is a single value.
                    if (type==1&&articleId.length()!=0){
                        context.startActivity(new Intent(context,ArticleDetailActivity.class)
                                .putExtra("id",articleId));
                    }
                    if (type==2&&specialId.length()!=0){
                        context.startActivity(new Intent(context,ThematicDetailsActivity.class)
                        .putExtra("id",specialId));

                    }
                    if (type==3&&userId.length()!=0){
                        // A user banner opens the own-profile screen when its id equals the
                        // logged-in user's id, and otherwise the other-user profile screen.
                        if(userId.equals(GoldenBallApplication.userInfo.getId())){
                            context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("id",userId));
                        }else {
                            context.startActivity(new Intent(context,PersonalHomePageActivity.class).putExtra("id",userId));
                        }
                    }
                    if (type==4&&href.length()!=0){
                        // Opens the link in the content screen with a fixed title extra.
                        context.startActivity(new Intent(context, ContentActivity.class).putExtra("url",href).putExtra("title","文章详情"));
                    }

                    if (type==5){
                        // The group id is appended to an empty string to pass it as a String
                        // extra; this type has no emptiness check.
                        context.startActivity(new Intent(context, SpecialGroupActivity.class).putExtra("id",banner.getSpecialGroupId()+""));
                    }
                }
            });
        }
        return view;
    }

    /**
     * The page object is the view returned by instantiateItem, so it can be removed directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    /**
     * Runs before the pager updates its pages, so the jump below happens before pages near either
     * end are built.
     */
    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        //列表为空时不调整位置，避免除以零
        if (getBannerSize()==0){
            return;
        }
        ViewPager viewPager = (ViewPager) container;
        int currentItem = viewPager.getCurrentItem();
        // Page 0 is only the starting item or the far-left end; with 3 banners it becomes
        // 1073741823, which maps to banner 0.
        if (currentItem==0){
            currentItem = getStartPosition();
        }else if (currentItem==getCount()-1){//当滑到最后一页时，把ViewPager设置到中间对应的位置
            currentItem = getEndPosition();
        }
        // false turns off the scroll animation, so the jump can't be seen.
        viewPager.setCurrentItem(currentItem,false);
    }

    private int getBannerSize(){
        return banners.size();
    }

    private int getRealPosition(int position){
        // For example, with 3 banners, page 7 shows banner 1.
        return position%getBannerSize();
    }

    private int getStartPosition(){
        // A multiple of the banner count near the middle of the int range, so it maps to banner 0;
        // with 3 banners: 2147483647/3 = 715827882, /2 = 357913941, ×3 = 1073741823.
        return (Integer.MAX_VALUE/getBannerSize()/2)*getBannerSize();
    }

    /**
     * One page before getStartPosition, so with 3 banners it is 1073741822, which maps to banner
     * 2, the last one.
     */
    private int getEndPosition(){
        return (Integer.MAX_VALUE/getBannerSize()/2)*getBannerSize()-1;
    }
}
