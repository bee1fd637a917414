/*
 * Loads movie lists for one tab through the VideoRequester registered for GcMovie and hands the
 * results to the view. Fetch and update calls go straight to the requester. Its completion
 * callbacks wrap the data in private event objects and post them on the default EventBus. The
 * @Subscribe handlers below deliver the events to the view on the main thread, as ThreadMode.MAIN
 * sets, whatever thread the requester calls back on.
 */
package com.baidu.roocontroller.videoview;

import com.baidu.roocontroller.controller.VideoController;
import com.baidu.roocontroller.controller.VideoRequestBase;
import com.baidu.roocontroller.controller.VideoRequester;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.MovieVideo;
import com.baidu.roocontroller.pojo.Result;

import mortar.MortarScope;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GcMovieTabViewPresenter extends VideoTabViewBasePresenter<GcMovieTabView> implements 
    VideoRequestBase.DataChangeListener<MovieVideo.Videos> {

  private VideoRequester requester = VideoController.instance.get(CommonVideo.VideoType.GcMovie);

  public GcMovieTabViewPresenter() {
    // The requester reports back to this presenter from the moment the presenter is constructed.
    requester.setListener(this);
  }

  @Override
  protected void onEnterScope(MortarScope scope) {
    super.onEnterScope(scope);
    // Entering the scope starts a first fetch with fixed arguments and the flag true, while later
    // pulls pass false.
    requester.fetchData("0", "0", 18, true);
  }

  @Override
  protected void onPullData(String source, String sort, int page) {
    requester.fetchData(source, sort, page, false);
  }

  @Override
  protected void onUpdateData(String source, String sort, int page) {
    requester.updateData(source, sort, page);
  }

  @Override
  public void onDataFetchComplete(MovieVideo.Videos get, Result result) {
    EventBus.getDefault().post(new PullDataEvent(get, result));

  }

  @Override
  public void onDataUpdateComplete(MovieVideo.Videos update, Result result) {
    EventBus.getDefault().post(new UpdateDataEvent(update, result));
  }

  /**
   * A result that arrives while no view is taken is dropped.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handlePullDataEvent(PullDataEvent event) {
    if (getView() != null) {
      getView().onPullDataCallback(event.videos, event.result);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleUpdateDataEvent(UpdateDataEvent event) {
    if (getView() != null) {
      getView().onUpdateDataCallback(event.videos, event.result);
    }
  }

  /**
   * The payload types are private, so only this class can post or receive these events on the bus.
   */
  private static class PullDataEvent {
    MovieVideo.Videos videos;
    Result result;

    PullDataEvent(MovieVideo.Videos videos, Result result) {
      this.videos = videos;
      this.result = result;
    }
  }

  private static class UpdateDataEvent {
    MovieVideo.Videos videos;
    Result result;

    UpdateDataEvent(MovieVideo.Videos videos, Result result) {
      this.videos = videos;
      this.result = result;
    }
  }
}
