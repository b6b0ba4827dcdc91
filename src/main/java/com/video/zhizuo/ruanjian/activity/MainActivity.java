/*
 * Main screen with two tabs, home and mine, over a pager that cannot be swiped, plus banner and
 * full-screen ads for non-VIP users. initViews builds the tabs first, then the pager adapter,
 * which it links to the tab segment without replacing the tabs, and finally the ads. Page 0 uses
 * light status bar mode and other pages dark mode. The shared AdManager is released when the
 * activity is destroyed.
 */
package com.video.zhizuo.ruanjian.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.video.zhizuo.ruanjian.R;
import com.video.zhizuo.ruanjian.ViewIds;
import com.video.zhizuo.ruanjian.ad.AdBaseActivity;
import com.video.zhizuo.ruanjian.ad.AdConfig;
import com.video.zhizuo.ruanjian.ad.AdManager;
import com.video.zhizuo.ruanjian.adapter.MainPagerAdapter;
import com.video.zhizuo.ruanjian.base.BaseFragment;
import com.video.zhizuo.ruanjian.fragment.HomeFragment;
import com.video.zhizuo.ruanjian.fragment.MineFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends AdBaseActivity {
    /**
     * Map from id to view used by findCachedView, created on first use.
     */
    private HashMap viewCache;

    @Override
    public boolean isImmersive() {
        return true;
    }

    /**
     * One builder is reused for every tab, so each call has to set both drawables and the text
     * before build.
     */
    private final QMUITab buildTab(QMUITabBuilder builder, int normalDrawableRes, int selectDrawableRes, String name) {
        builder.setNormalDrawable(ContextCompat.getDrawable(MainActivity.this, normalDrawableRes));
        builder.setSelectedDrawable(ContextCompat.getDrawable(MainActivity.this, selectDrawableRes));
        builder.setText(name);
        QMUITab tab = builder.build(MainActivity.this);
        return tab;
    }

    private final void initPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new MineFragment());
        QMUIViewPager pager = (QMUIViewPager) this.findCachedView(ViewIds.pager);
        pager.setAdapter(new MainPagerAdapter(this.getSupportFragmentManager(), fragments));
        pager = (QMUIViewPager) this.findCachedView(ViewIds.pager);
        // An offscreen limit equal to the fragment count (2) keeps both pages alive instead of
        // recreating them when the user switches.
        pager.setOffscreenPageLimit(fragments.size());
        ((QMUITabSegment) this.findCachedView(ViewIds.tabSegment))
                .setupWithViewPager((QMUIViewPager) this
                                .findCachedView(ViewIds.pager),
                        false);
        (
                (QMUIViewPager) this.findCachedView(
                        ViewIds.pager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int px) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Home at position 0 uses light status bar mode; any other page, here only mine,
                // uses dark mode.
                if (position == 0) {
                    QMUIStatusBarHelper.setStatusBarLightMode(MainActivity.this);
                } else {
                    QMUIStatusBarHelper.setStatusBarDarkMode(MainActivity.this);
                }

            }
        });
    }

    /**
     * Turns off pager swiping so pages change only through the tabs. Both tabs share 12 sp text
     * and the same grey/orange normal and selected colors.
     */
    private final void initTabSegment() {
        ((QMUIViewPager) this.findCachedView(ViewIds.pager)).setSwipeable(false);
        QMUITabBuilder builder = ((QMUITabSegment) this.findCachedView(ViewIds.tabSegment)).tabBuilder();
        builder.setSelectedIconScale(1.0F);
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 12), QMUIDisplayHelper.sp2px(this, 12));
        builder.setColor(Color.parseColor("#999999"), Color.parseColor("#F5B13C"));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        ((QMUITabSegment) this.findCachedView(ViewIds.tabSegment)).addTab(this.buildTab(builder, R.mipmap.ic_main_home, R.mipmap.ic_main_home_select, "首页"));
        ((QMUITabSegment) this.findCachedView(ViewIds.tabSegment)).addTab(this
                .buildTab(builder, R.mipmap.ic_main_mine, R.mipmap.ic_main_mine_select, "我的"));
        ((QMUITabSegment) this.findCachedView(ViewIds.tabSegment)).notifyDataChanged();
    }

    private final void initAdBanner() {
        // VIP users get no banner, no full-screen ad and no ad timer.
        if (AdConfig.isVip) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        // The shared AdManager is pointed at this activity before any ad is loaded or shown.
        adManager.setActivity(this);
        adManager.loadFullVideoAd(false);
        adManager.showBannerAd((FrameLayout) this
                .findCachedView(ViewIds.bannerView));
        // The ad timer starts only after the banner request has been made.
        this.startAdTimer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Fades in from the launcher, which turns off its own exit animation in finish.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The tabs must exist before initPager links the segment to the pager, because that link
        // keeps the existing tabs instead of building them from the adapter.
        this.initTabSegment();
        this.initPager();
        this.initAdBanner();
    }

    public View findCachedView(int id) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        view = (View) this.viewCache.get(id);
        // Null results are cached too, so a missing id is searched again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared AdManager is released after the activity's own teardown has run.
        AdManager.getInstance().release();
    }
}
