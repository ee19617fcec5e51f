/*
 * Shows one match's details. onCreate reads a serialized Match from the launching intent and fills
 * the header text from it. It then builds a three-page pager (home team, guest team, preview) and
 * attaches an app-bar offset listener that switches the status-bar font, a button bar and the
 * toolbar scrim as the header collapses. loadMatch must run first because initViews and
 * setupViewPager read the match field. initViews must come before setupListeners because the
 * listeners use the views it finds. Without a "match" extra, the header text and pager stay
 * unfilled.
 */
package com.talrelix.moneyball.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ButtonBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.MatchPagerAdapter;
import com.talrelix.moneyball.bean.Match;
import com.talrelix.moneyball.fragment.matchAnalyse.MatchAnalyseFragment;
import com.talrelix.moneyball.fragment.matchAnalyse.MatchGuestTeamFragment;
import com.talrelix.moneyball.fragment.matchAnalyse.MatchHomeTeamFragment;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.DummyPagerTitleView;

import unnamed.DimensionUtil;
import unnamed.DateUtil;
import com.gyf.barlibrary.ImmersionBar;

public class MatchDetailActivity extends BaseActivity implements View.OnClickListener{

    private Match match;
    private TextView titleView,stateView, timeView,  scoreView,analyseArticleNumView;
    private ImageView parallaxImage,backImage;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ButtonBarLayout buttonBarLayout;
    /**
     * Last status-bar state applied by the offset listener; the screen starts expanded, so only a
     * full collapse can trigger the first switch.
     */
    boolean isCollapsed=false,isExpanded=true;
    private MagicIndicator magicIndicator;
    /**
     * The indicator's item count comes from titleList: three entries, one per page that
     * setupViewPager adds. The text itself is never drawn because the title views are dummies.
     */
    String[] tabTitles={"1","2","3"};
    private List<String> titleList= Arrays.asList(tabTitles);
    private int selectedIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);
        loadMatch();
        initViews();
        setupViewPager();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadMatch(){
        // getSerializableExtra yields null when the extra is absent, so match may be null;
        // initViews and setupViewPager both check for that.
        match= (Match) getIntent().getSerializableExtra("match");
    }
    private void initViews() {
        magicIndicator= (MagicIndicator) findViewById(R.id.magic_indicator);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        viewPager =  findViewById(R.id.view_pager);
        parallaxImage = findViewById(R.id.iv_parallax);
        buttonBarLayout = findViewById(R.id.buttonBarLayout);
        collapsingToolbar =  findViewById(R.id.collapsing_toolbar);
        tabLayout =  findViewById(R.id.tabs);
        toolbar = findViewById(R.id.toolbar);                      //工具条
        backImage =findViewById(R.id.img_back);
        titleView= findViewById(R.id.tv_title);
        stateView= findViewById(R.id.tv_state);
        timeView= findViewById(R.id.tv_time);
        scoreView= findViewById(R.id.tv_score);
        analyseArticleNumView= findViewById(R.id.tv_analyse_article_num);

        // Runs after viewPager is looked up, because setupIndicator binds the indicator to that
        // pager.
        setupIndicator();
        if(match!=null){
            analyseArticleNumView.setText(match.getAnalyseArticleNum()+" 篇前瞻");
            // State 0 is labelled not started below, so no score is shown yet. Other states show
            // "home score : guest score", e.g. teams A and B at 2 and 1 give "A 2 : 1 B".
            if(match.getState()==0){
                titleView.setText(match.getHomeTeamName()+"  VS  "+match.getGuestTeamName());
                scoreView.setText(match.getHomeTeamName()+"  VS  "+match.getGuestTeamName());
            }else{
                titleView.setText(match.getHomeTeamName()+" "+match.getHomeScore()+" : "+
                        match.getGuestScore()+" "+match.getGuestTeamName());
                scoreView.setText(match.getHomeTeamName()+" "+match.getHomeScore()+" : "+
                        match.getGuestScore()+" "+match.getGuestTeamName());
            }
            // States 0 to 3 map to not started, first half, second half and finished. Any other
            // value leaves stateView with its layout text.
            switch (match.getState()){
                case 0:
                    stateView.setText("未开始");
                    break;
                case 1:
                    stateView.setText("上半场");
                    break;
                case 2:
                    stateView.setText("下半场");
                    break;
                case 3:
                    stateView.setText("已结束");
                    break;
                default:
                    break;
            }
            // Reads stateView's text back, so it must stay after the switch, e.g. "name |
            // formatted start | first-half label".
            timeView.setText(match.getName()+" | "+ DateUtil.formatDateTime(match.getStartTime())
                    +" | "+stateView.getText().toString());
        }
        // Hands the toolbar to the ImmersionBar instance inherited from BaseActivity, so the
        // library can fit the toolbar below the status bar.
        immersionBar.titleBar(toolbar).init();
    }

    private void setupViewPager() {
        // With no match, no adapter is set, so the pager and its tabs stay empty.
        if(match==null){
            return;
        }
        MatchPagerAdapter adapter = new MatchPagerAdapter(getSupportFragmentManager());
        // Tab labels longer than five characters are cut to the first five plus "...", e.g. a
        // seven-character name shows five characters then "...". The order of the addFragment
        // calls fixes the page positions: home 0, guest 1, preview 2.
        if(match.getHomeTeamName().length()<=5){
            adapter.addFragment(MatchHomeTeamFragment.newInstance(match.getHomeTeamId()), match.getHomeTeamName());
        }else{
            adapter.addFragment(MatchHomeTeamFragment.newInstance(match.getHomeTeamId()), match.getHomeTeamName().substring(0,5)+"...");
        }
        if(match.getGuestTeamName().length()<=5){
            adapter.addFragment(MatchGuestTeamFragment.newInstance(match.getGuestTeamId()), match.getGuestTeamName());
        }else{
            adapter.addFragment(MatchGuestTeamFragment.newInstance(match.getGuestTeamId()), match.getGuestTeamName().substring(0,5)+"...");       }
        adapter.addFragment(MatchAnalyseFragment.newInstance(match.getId()), "前瞻");
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the TabLayout builds its tabs from the three pages just
        // added.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabLayout.post(new Runnable()
        {
            @Override
            public void run() {
            }
        });
    }

    private void setupListeners() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is expanded and grows negative as it scrolls
                // up, so the image moves up in step with the bar.
                parallaxImage.setTranslationY(verticalOffset);
                // fully collapsed: the 160dp header minus the toolbar height has been scrolled away
                if (Math.abs(verticalOffset) ==DimensionUtil.dp2px(160)-toolbar.getHeight()){
                    // The two flags make the status-bar switch run once per transition instead of
                    // on every offset callback. When ImmersionBar.isSupportStatusBarDarkFont() is false
                    // they stay unchanged, so the expanded branch below also skips its b(false)
                    // call.
                    if(isExpanded){
                        // Dark status-bar text is applied only on devices that report support for
                        // it.
                        if (ImmersionBar.isSupportStatusBarDarkFont()) {
                            immersionBar.statusBarDarkFont(true).init();
                            isCollapsed=true;
                            isExpanded=false;
                        }
                    }
                    // Unlike the font switch, the button bar and white scrim are set on every
                    // callback that reports full collapse.
                    buttonBarLayout.setVisibility(View.VISIBLE);
                    collapsingToolbar.setContentScrimResource(R.color.white);
                }else {
                    // Any offset short of full collapse counts as expanded. The font is reverted
                    // only if the collapsed branch actually set it.
                    if(isCollapsed) {
                        immersionBar.statusBarDarkFont(false).init();
                        isCollapsed=false;
                        isExpanded=true;
                    }
                    buttonBarLayout.setVisibility(View.INVISIBLE);
                    collapsingToolbar.setContentScrimResource(R.color.transparent);
                }
            }
        });
        // The activity itself handles the click and dispatches it by view id in onClick.
        backImage.setOnClickListener(this);
    }

    private void setupIndicator(){
        magicIndicator.setBackgroundColor(Color.LTGRAY);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three items evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titleList == null ? 0 : titleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                return new DummyPagerTitleView(context);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 45dp width set below, not at each
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setBackgroundColor(Color.parseColor("#ffffff"));
                indicator.setLineHeight(UIUtil.dip2px(context, 5));
                indicator.setLineWidth(UIUtil.dip2px(context, 45));
                indicator.setColors(Color.parseColor("#FFC311"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and page-change events to the indicator, so the line follows
        // swipes across the three pages.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                // The activity is finished first, then the inherited animateExitBack runs.
                finish();
                animateExitBack();
                break;
        }
    }
}
