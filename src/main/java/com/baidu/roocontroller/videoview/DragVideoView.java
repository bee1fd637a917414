/*
 * Hosts three video tabs inside a DragLayout drawer and keeps the pager, the two radio groups and
 * the headers in step. The tab presenters come from the Context's system services in the fixed
 * order mj, movie, ndjx. The pager, the radio-button mappings and the report codes all use that
 * order as the tab index. Paging to a tab updates both radio groups, and checking the fixed group
 * moves the pager. Drag callbacks swap the headers and action bar, notify every tab's main view
 * and pass through DragVideoPresenter to its listener; the view is registered with that presenter
 * between attach and detach.
 */
package com.baidu.roocontroller.videoview;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.SearchActivity;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.customerview.DragLayout;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.speech.SpeechEvents;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.util.ArrayList;
import java.util.List;

public class DragVideoView extends FrameLayout {
  /**
   * Shared by all three tabs' lists, so image loading pauses and the sticky button dims while any
   * of them scrolls.
   */
  private final RecyclerView.OnScrollListener scrollListener = new MyScrollListener();
  private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new
      RadioCheckListener();
  private RadioGroup fixedRadioGroup;
  private RadioGroup floatingRadioGroup;
  private View listViewHeader1;
  private View fixedActionBar;
  private View listViewHeader2;
  private DragLayout dragLayout;
  private final DragVideoPresenter dragViewPresenter;

  private ViewPager viewPager;
  private final List<VideoTabViewBasePresenter> videoPresenters = new ArrayList<>();

  private final StickyButtonPresenter stickyBtnPresenter;

  public DragVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Presenters are looked up by class name through the Context's getSystemService and cast to
    // their types.
    this.dragViewPresenter = (DragVideoPresenter) context.getSystemService(DragVideoPresenter
        .class.getName());
    stickyBtnPresenter = (StickyButtonPresenter) context.getSystemService(StickyButtonPresenter
        .class.getName());
    VideoTabViewBasePresenter mjTabViewPresenter = (VideoTabViewBasePresenter) context
        .getSystemService(MjTabViewPresenter.class.getName());
    VideoTabViewBasePresenter movieTabViewPresenter = (VideoTabViewBasePresenter) context
        .getSystemService(MovieTabViewPresenter.class.getName());
    VideoTabViewBasePresenter ndjxTabViewPresenter = (VideoTabViewBasePresenter) context
        .getSystemService(NdjxTabViewPresenter.class.getName());
    // Insertion order fixes the tab index: 0 is mj, 1 is movie and 2 is ndjx.
    videoPresenters.add(mjTabViewPresenter);
    videoPresenters.add(movieTabViewPresenter);
    videoPresenters.add(ndjxTabViewPresenter);
    for (VideoTabViewBasePresenter presenter : videoPresenters) {
      presenter.setScrollListener(this.scrollListener);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registering on attach and dropping on detach lets the presenter reach this view only while
    // it is in a window.
    dragViewPresenter.takeView(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    dragViewPresenter.dropView(this);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // initView must run first because setListener uses the views it finds.
    initView();
    setListener();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }

  private void setListener() {
    viewPager.setAdapter(new PagerAdapter() {
      @Override
      public int getCount() {
        return videoPresenters.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        // Each page is the tab presenter's main view, and destroyItem leaves it in place.
        return videoPresenters.get(position).getMainView();
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
      }
    });
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int newPage) {
        // Keeps the radio groups in step when the user swipes between pages.
        selectTabItem(newPage);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    dragLayout.setDragListener(new DragLayout.OnDragListener() {
      @Override
      public void onOpened() {
        // Once the drawer is fully open, the fixed action bar replaces the first header and each
        // tab view is told that the parent drawer opened.
        fixedActionBar.setVisibility(VISIBLE);
        listViewHeader1.setVisibility(INVISIBLE);
        dragViewPresenter.onOpening();
        for (VideoTabViewBasePresenter presenter : videoPresenters) {
          presenter.getMainView().onParentDragOpen();
        }
      }

      @Override
      public void onClosed() {
        // On close, each tab list is reset with true, and the presenter is told before the headers
        // swap back.
        for (VideoTabViewBasePresenter presenter : videoPresenters) {
          presenter.getMainView().resetPosition(true);
        }
        dragViewPresenter.onClosing();
        listViewHeader1.setVisibility(VISIBLE);
        fixedActionBar.setVisibility(INVISIBLE);
      }

      @Override
      public void onDragging(float percent) {
        // Header choice by drag percent: 0.1 shows header1, 0.5 shows header2, and 1.0 or any
        // value outside 0 to 1 hides both. The percent is then forwarded to the presenter's
        // listener.
        if (percent >= 0.0F && percent <= 0.2F) {
          listViewHeader1.setVisibility(VISIBLE);
          listViewHeader2.setVisibility(INVISIBLE);
        } else if (percent > 0.2F && percent < 1) {
          listViewHeader2.setVisibility(VISIBLE);
          listViewHeader1.setVisibility(INVISIBLE);
        } else {
          listViewHeader2.setVisibility(INVISIBLE);
          listViewHeader1.setVisibility(INVISIBLE);
        }
        dragViewPresenter.onDragging(percent);
      }
    });

    fixedActionBar.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });
    fixedActionBar.findViewById(R.id.search).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        search();
      }
    });
    // A tap on the bar itself resets the list of the tab checked in the fixed group.
    fixedActionBar.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        resetPosition();
      }
    });
  }

  private void resetPosition() {
    int index = 0;
    // Maps the fixed group's checked button to a tab index; any other id, including none checked,
    // falls back to tab 0.
    switch (fixedRadioGroup.getCheckedRadioButtonId()) {
      case R.id.rb_page_mj:
        index = 0;
        break;
      case R.id.rb_page_movie:
        index = 1;
        break;
      case R.id.rb_page_ndjx:
        index = 2;
        break;
      default:

    }
    videoPresenters.get(index).getMainView().resetPosition(true);
  }

  private class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
      // Unknown ids fall back to tab 0.
      int index = 0;
      if (checkedId == R.id.rb_page_mj) {
        index = 0;
      } else if (checkedId == R.id.rb_page_movie) {
        index = 1;
      } else if (checkedId == R.id.rb_page_ndjx) {
        index = 2;
      }
      selectPageItem(index);
    }
  }

  private class MyClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
        // Goes through the presenter, which calls back into open() on this view.
        dragViewPresenter.openDrawer();
    }
  }

  private void selectTabItem(int index) {
    int floatingId = 0;
    int checkedId = 0;
    // Each tab reports its own menu-click code (6, 7 or 8) before its radio ids are chosen; an
    // index outside 0 to 2 reports nothing.
    switch (index) {
      case 0:
        ReportHelper.reportMainMenuClick(6);
        checkedId = R.id.rb_page_mj;
        floatingId = R.id.rb_page_mj_float;
        break;
      case 1:
        ReportHelper.reportMainMenuClick(7);
        checkedId = R.id.rb_page_movie;
        floatingId = R.id.rb_page_movie_float;
        break;
      case 2:
        ReportHelper.reportMainMenuClick(8);
        checkedId = R.id.rb_page_ndjx;
        floatingId = R.id.rb_page_ndjx_float;
        break;
      default:
    }
    // The fixed group's listener is detached while it is checked. Otherwise RadioCheckListener
    // would call selectPageItem and move the pager again from inside its own page-selected
    // callback. The floating group has no listener set here.
    fixedRadioGroup.setOnCheckedChangeListener(null);
    fixedRadioGroup.check(checkedId);
    floatingRadioGroup.check(floatingId);
    fixedRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
  }

  private void selectPageItem(int index) {
    VideoTabViewBasePresenter presenter = videoPresenters.get(index);
    // Running animations on the target tab are cleared before paging to it.
    presenter.getMainView().clearAnimate();
    viewPager.setCurrentItem(index);
  }

  private void initView() {
    viewPager = (ViewPager) findViewById(R.id.video_pager);
    // With three tabs, a limit of 3 keeps every page alive as the user moves between them.
    this.viewPager.setOffscreenPageLimit(3);

    listViewHeader1 = findViewById(R.id.video_header1);
    // Tapping the first header opens the drawer.
    listViewHeader1.setOnClickListener(new MyClickListener());

    listViewHeader2 = findViewById(R.id.video_header2);
    dragLayout = (DragLayout) findViewById(R.id.drag_layout);
    fixedActionBar = findViewById(R.id.video_fixed_actionbar);
    // The floating group sits in header2 and the fixed group sits in the action bar.
    floatingRadioGroup = (RadioGroup) listViewHeader2.findViewById(R.id.rg_page_tabs_floating);
    fixedRadioGroup = (RadioGroup) fixedActionBar.findViewById(R.id.rg_page_tabs);
    this.fixedRadioGroup.setOnCheckedChangeListener(this.checkedChangeListener);
  }



  private void search() {
    ReportHelper.reportSearchRedirect("resource_page");
    // Opens search with an empty start event after reporting the redirect source.
    SearchActivity.startActivity(getContext(), new SpeechEvents.StartActivityEvent(""));
  }

  private class MyScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      // Glide requests resume only at idle and pause during a drag or fling. The sticky button's
      // background alpha follows: 1.0 at idle and 0.5 otherwise.
      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        GlideApp.with(RooControllerApp.getAppContext()).resumeRequests();
      } else {
        GlideApp.with(RooControllerApp.getAppContext()).pauseRequests();
      }
      DragVideoView.this.stickyBtnPresenter.setBkAlpha((newState == RecyclerView.SCROLL_STATE_IDLE)
          ? 1.0f : 0.5f);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
    }
  }
  public void close(){
    // Every tab is told of the close before any is reset. Each then has its animations cleared and
    // its position reset with false, unlike the true used when the drag layout reports closed.
    for (VideoTabViewBasePresenter presenter : videoPresenters) {
      presenter.getMainView().onParentDragClose();
    }
    for (VideoTabViewBasePresenter presenter : videoPresenters) {
      presenter.getMainView().clearAnimate();
      presenter.getMainView().resetPosition(false);
    }
    dragLayout.close();
    // The action bar is also hidden directly here, after the drag layout is told to close.
    fixedActionBar.setVisibility(INVISIBLE);
  }
  public boolean isOpen(){
    return dragLayout.isOpen();
  }
  /**
   * Reached from DragVideoPresenter.openDrawer when header1 is tapped.
   */
  public void open(){
    dragLayout.open(true);
  }
}
