/*
 * Hosts a four-page introductory pager whose pages are inflated in code, with a radio-group
 * indicator that follows the selected page. When inflation finishes, init looks up the ViewPager
 * and RadioGroup children, creates the adapter and wires the page-change listener.
 * createFirstLaunchExplan must run after that: it fills the shared page list, attaches the adapter
 * and checks the first dot. The exit control on the last page starts MainActivity and finishes the
 * hosting activity.
 */
package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.MainActivity;
import com.baidu.roocontroller.activity.NewerGuidActivity;

import java.util.LinkedList;

public class GuideFrameView extends FrameLayout {
    private ViewPager mExplanFirstLaunchPage;
    private LinkedList<View> mViewPages;
    private ExplanPageAdapter mExplanFirstLaunchAdapter;
    private RadioGroup mExplanDots;

    public GuideFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        init(getContext());
    }

    private void init(Context context){
        LocalDisplay.init(context);

        mExplanFirstLaunchPage = (ViewPager) findViewById(R.id.scroll_pic);
        mExplanDots = (RadioGroup) findViewById(R.id.scroll_indicator);

        mViewPages = new LinkedList<>();
        mExplanFirstLaunchAdapter = new ExplanPageAdapter();

        mExplanFirstLaunchPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator needs a RadioButton child at every page index; with four pages
                // that means at least four children, or getChildAt returns null and getId throws.
                RadioButton child = (RadioButton)mExplanDots.getChildAt(position);
                mExplanDots.check(child.getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * mContext must be a NewerGuidActivity, because the exit click casts it and calls
     * startActivity and finish on it.
     */
    public void createFirstLaunchExplan(final Context mContext){

        // Inflated with no parent so that the adapter can attach each page to the pager container
        // itself.
        final View content01 = LayoutInflater.from(mContext).inflate(R.layout.guide_pager_a, null);
        final View content02 = LayoutInflater.from(mContext).inflate(R.layout.guide_pager_b, null);
        final View content03 = LayoutInflater.from(mContext).inflate(R.layout.guide_pager_c, null);
        final View content04 = LayoutInflater.from(mContext).inflate(R.layout.guide_pager_d, null);

        View btnExit = content04.findViewById(R.id.first_launch_explan_exit);
        btnExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NewerGuidActivity activity = (NewerGuidActivity) mContext;

                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);

                activity.finish();
            }
        });

        // Clearing first makes a repeated call replace the four pages instead of appending another
        // four.
        mViewPages.clear();

        mViewPages.add(content01);
        mViewPages.add(content02);
        mViewPages.add(content03);
        mViewPages.add(content04);

        // The adapter reads mViewPages live, so the list has to be filled before it is attached
        // and notified.
        mExplanFirstLaunchPage.setAdapter(mExplanFirstLaunchAdapter);
        mExplanFirstLaunchAdapter.notifyDataSetChanged();

        // The listener only reacts to a change of page, so the dot for page 0 is checked by hand.
        if (mViewPages.size() > 0){
            RadioButton button = (RadioButton)mExplanDots.getChildAt(0);
            mExplanDots.check(button.getId());
        }

        // Jumps straight to the first page without a scroll animation, which also resets the
        // position when this runs again.
        mExplanFirstLaunchPage.setCurrentItem(0, false);
    }

    /**
     * Serves the prebuilt views in mViewPages, using each view itself as the page key, so
     * isViewFromObject is a plain identity check.
     */
    class ExplanPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewPages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent; the pager calls destroyItem for pages leaving its
            // window, which removes the view so it can be added again later.
            container.addView(mViewPages.get(position));

            return mViewPages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewPages.get(position));
        }

    }
}
