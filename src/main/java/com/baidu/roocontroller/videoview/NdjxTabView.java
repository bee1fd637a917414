/*
 * Hosts three child video list pages in a ViewPager, keeps a RadioGroup tab strip in step with the
 * pager, and collapses or expands that strip when the parent drag closes or opens. The constructor
 * looks up three child presenters through the context's system-service lookup and gives each the
 * scroll listener held by this view's own presenter; the pager adapter then shows each child
 * presenter's main view as a page. A tab check moves the pager through TabCheckChangeListener, and
 * a page selection checks the tab through selectItem, which detaches that listener for the check
 * so the two do not call each other back. clearAnimate, resetPosition and rePullData are passed on
 * to every child's main view.
 */
package com.baidu.roocontroller.videoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视剧、电影、综艺三个子页面的tab view
 *
 */
public class NdjxTabView extends VideoTabViewBase {

    private RadioGroup tabs;
    private ViewPager pager;

    private RadioGroup.OnCheckedChangeListener listener = new TabCheckChangeListener();

    /**
     * List order fixes page positions: index 0, 1 and 2 are the pager pages and match the tab ids
     * mapped in selectItem and TabCheckChangeListener.
     */
    private List<VideoTabViewBasePresenter> childPresenters = new ArrayList<>();

    /**
     * Full strip height in pixels, computed once from 48dp when the class loads; opening animates
     * to it and closing animates to 0.
     */
    private static final int tabHeight = LocalDisplay.dp2px(48);

    public NdjxTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The superclass constructor has already run, so presenter is set from getPresenterName
        // before these lookups.
        childPresenters.add((VideoTabViewBasePresenter) context.getSystemService(GcjTabViewPresenter.class.getName()));
        childPresenters.add((VideoTabViewBasePresenter) context.getSystemService(GcMovieTabViewPresenter.class.getName()));
        childPresenters.add((VideoTabViewBasePresenter) context.getSystemService(ZyTabViewPresenter.class.getName()));

        for (VideoTabViewBasePresenter p : childPresenters) {
            // Every child shares the one listener object taken from this view's presenter.
            p.setScrollListener(presenter.getScrollListener());
        }
    }

    @Override
    CommonVideo.VideoType getType() {
        // No single video type applies, since this view spans three kinds of content.
        return null;
    }

    @Override
    String getPresenterName() {
        return NdjxTabViewPresenter.class.getName();
    }

    @Override
    protected void onParentDragOpen() {
        smoothScrollTo(tabHeight);
    }

    @Override
    protected void onParentDragClose() {
        smoothScrollTo(0);
    }


    /**
     * Animates the strip's layout height from its current value to targetHeight over 300 ms,
     * setting the height on each frame; for example opening from 0 steps up to tabHeight, and
     * closing from tabHeight steps down to 0.
     */
    private void smoothScrollTo(int targetHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getTabHeight(), targetHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTabHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setTabHeight(int tabHeight) {
        // The parameter shadows the static field, so only the passed value is clamped; a negative
        // height becomes 0.
        tabHeight = tabHeight < 0 ? 0 : tabHeight;
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tabs.getLayoutParams();
        param.height = tabHeight;
        tabs.setLayoutParams(param);
    }

    private int getTabHeight() {
        // Reads the layout-params height, not the measured height, so it is the value last set
        // here or by the layout file.
        return ((LinearLayout.LayoutParams) tabs.getLayoutParams()).height;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabs = (RadioGroup) findViewById(R.id.rg_page_tabs);
        pager = (ViewPager) findViewById(R.id.view_pager);

        // Keeps up to three pages on each side of the current one, which with three pages covers
        // them all.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return childPresenters.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page object is the child presenter's main view itself, which
                // isViewFromObject matches by identity.
                return childPresenters.get(position).getMainView();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // A swipe lands here and checks the tab that matches the new page.
                selectItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        tabs.setOnCheckedChangeListener(listener);
        // Starts on the first page, position 0.
        pager.setCurrentItem(0);
    }

    /**
     * Maps a page position to its tab id and reports the menu click, then checks that tab; for
     * example position 2 gives rb_page_zy and reports 10, while a position outside 0 to 2 leaves
     * id at 0.
     */
    private void selectItem(int position) {
        int id = 0;
        switch (position) {
            case 0:
                id = R.id.rb_page_dsj;
                ReportHelper.reportMainMenuClick(8);
                break;
            case 1:
                id = R.id.rb_page_gcdy;
                ReportHelper.reportMainMenuClick(9);
                break;
            case 2:
                id = R.id.rb_page_zy;
                ReportHelper.reportMainMenuClick(10);
                break;
        }
        // The listener is removed around the check so this programmatic check does not call
        // setCurrentItem back on the pager; it is put back right after.
        tabs.setOnCheckedChangeListener(null);
        tabs.check(id);
        tabs.setOnCheckedChangeListener(listener);
    }

    @Override
    void clearAnimate() {
        // Each child's main view is fetched from its presenter, so these calls reach only children
        // whose presenter currently holds a view.
        for (VideoTabViewBasePresenter p : childPresenters) {
            p.getMainView().clearAnimate();
        }
    }

    @Override
    void resetPosition(boolean anim) {
        for (VideoTabViewBasePresenter p : childPresenters) {
            p.getMainView().resetPosition(anim);
        }
    }

    @Override
    void rePullData() {
        for (VideoTabViewBasePresenter p : childPresenters) {
            p.getMainView().rePullData();
        }
    }

    /**
     * Maps a checked radio id to a page: rb_page_gcdy to 1, rb_page_zy to 2, and any other id,
     * rb_page_dsj included, to 0.
     */
    private class TabCheckChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            int position = 0;
            switch (checkedId) {
                case R.id.rb_page_gcdy:
                    position = 1;
                    break;
                case R.id.rb_page_zy:
                    position = 2;
                    break;
            }
            pager.setCurrentItem(position);
        }
    }
}
