/*
 * Connects two singleton video controllers, one for featured videos and one for keep-watching
 * videos, to a FeaturedVideoView. The controllers report results through the DataChangeListener
 * callbacks. Each callback wraps the result in its own private event class and posts it to the
 * default EventBus, and main-thread subscribers pass it to the view. On entering its Mortar scope
 * the presenter registers on the bus and starts an initial fetch from both controllers. Drawer
 * events from the view go to a weakly held drag listener, and the view's visibility is saved to
 * and restored from the Bundle.
 */
package com.baidu.roocontroller.featuredvideo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.roocontroller.controller.FeaturedVideoController;
import com.baidu.roocontroller.controller.KeepWatchingVideoController;
import com.baidu.roocontroller.customerview.DragLayout;
import com.baidu.roocontroller.pojo.FeaturedVideo;
import com.baidu.roocontroller.pojo.KeepWatchingVideo;
import com.baidu.roocontroller.pojo.Result;
import com.baidu.roocontroller.utils.NetStatus;

import java.lang.ref.WeakReference;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FeaturedVideoPresenter extends ViewPresenter<FeaturedVideoView> implements FeaturedVideoController.DataChangeListener
		, KeepWatchingVideoController.DataChangeListener {

	/**
	 * Page size sent with every fetch and update request, for both controllers.
	 */
	private static final int REQUESTSIZE = 21;
	/**
	 * Bundle key holding whether the view was VISIBLE when state was saved.
	 */
	private static final String FEATUREDVIDEOPRESENTER_SHOW = "featuredvideopresenter_show";

	/**
	 * Held weakly so the presenter does not keep the listener alive, which is why each use checks
	 * both the reference and its referent.
	 */
	private WeakReference<DragLayout.OnDragListener> mListener;

	public FeaturedVideoPresenter() {
		// Registration happens at construction, before any view is attached, so results can arrive
		// early; each handler below checks getView() for that reason.
		KeepWatchingVideoController.instance.setListener(this);
		FeaturedVideoController.instance.setListener(this);
	}

	public void setDragListener(DragLayout.OnDragListener listener) {
		mListener = new WeakReference<>(listener);
	}

	@Override
	protected void onLoad(Bundle savedInstanceState) {
		// On a first load the Bundle is null and visibility is left as it is; a Bundle without the
		// key falls back to true and shows the view.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(FEATUREDVIDEOPRESENTER_SHOW, true)) {
				show();
			} else {
				hide();
			}
		}
	}

	@Override
	protected void onSave(Bundle outState) {
		// With no view attached the key is not written, so a later onLoad falls back to show().
		if (getView() != null) {
			outState.putBoolean(FEATUREDVIDEOPRESENTER_SHOW, getView().getVisibility() == View.VISIBLE);
		}
	}

	public void onFetchData(final VideoType type, final String startId, final String endId) {
		// new Handler() binds to the calling thread's Looper, so the one-second delayed request
		// runs on that thread, which must have a Looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (type) {
					case Featured:
						FeaturedVideoController.instance.fetchData(startId, endId, REQUESTSIZE);
						break;
					case KeepWatching:
						KeepWatchingVideoController.instance.fetchData(startId, endId, REQUESTSIZE);
						break;
					default:
						break;
				}
			}
		}, 1000);
	}

	public void onUpdateData(final VideoType type, final String startId, final String endId) {
		// Same delayed dispatch as onFetchData, but it calls updateData on the chosen controller.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (type) {
					case Featured:
						FeaturedVideoController.instance.updateData(startId, endId, REQUESTSIZE);
						break;
					case KeepWatching:
						KeepWatchingVideoController.instance.updateData(startId, endId, REQUESTSIZE);
						break;
					default:
						break;
				}
			}
		}, 1000);
	}

	@Override
	protected void onEnterScope(MortarScope scope) {
		super.onEnterScope(scope);

		// EventBus throws if a subscriber registers twice, so re-entering the scope checks first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// fetch init data
		FeaturedVideoController.instance.fetchData("0", "0", REQUESTSIZE, true);
		// Both initial fetches use the range "0","0" plus a true flag, and their results come back
		// through the DataChangeListener callbacks.
		KeepWatchingVideoController.instance.fetchData("0", "0", REQUESTSIZE, true);
	}

	@Override
	protected void onExitScope() {
		super.onExitScope();

		// After this the presenter gets no bus events, but the controllers still hold it as their
		// listener.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * data change
	 */
	@Override
	public void onDataFetchComplete(FeaturedVideo.Videos videos, Result result) {
		// Posting instead of calling the view directly lets the ThreadMode.MAIN subscriber update
		// the UI on the main thread, whatever thread the controller calls back on.
		EventBus.getDefault().post(new DataFetchEvent2(videos, result));
	}

	@Override
	public void onDataUpdateComplete(FeaturedVideo.Videos videos, Result result) {
		EventBus.getDefault().post(new DataUpdateEvent2(videos, result));
	}

	/**
	 * Handles keep-watching fetch results; the featured results use the events with a 2 suffix.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDataFetchEvent(DataFetchEvent event) {
		if (getView() != null)
			getView().pushData(event.mVideos, event.result);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDataUpdateEvent(DataUpdateEvent event) {
		if (getView() != null)
			getView().updateData(event.mVideos, event.result);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleFetchDataEvent2(DataFetchEvent2 event) {
		if (getView() != null)
			getView().pushData(event.videos, event.result);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDataUpdateEvent2(DataUpdateEvent2 event) {
		if (getView() != null)
			getView().updateData(event.videos, event.result);
	}

	/**
	 * event from view
	 */
	void openDrawer() {
		// Unlike the other view calls there is no null check, so a view must be attached.
		getView().open();
	}

	void onDragging(float offset) {
		if (mListener != null && mListener.get() != null)
			mListener.get().onDragging(offset);
	}

	void onOpening() {
		if (mListener != null && mListener.get() != null)
			mListener.get().onOpened();
	}

	void onClosing() {
		if (mListener != null && mListener.get() != null)
			mListener.get().onClosed();
	}

	/**
	 * back
	 */
	public boolean onBack() {
		boolean handle = false;
		// Returns true only when an open drawer was closed, so the caller can handle the back
		// press itself otherwise.
		if (getView() != null && getView().isOpen()) {
			getView().close();
			handle = true;
		}
		return handle;
	}


	public void show() {
		if (getView() != null)
			getView().setVisibility(View.VISIBLE);
	}

	public void hide() {
		// INVISIBLE keeps the view's layout space, unlike GONE.
		if (getView() != null)
			getView().setVisibility(View.INVISIBLE);
	}

	/**
	 * keep watching samples
	 */
	@Override
	public void onDataFetchComplete(KeepWatchingVideo.Videos videos, Result result) {
		EventBus.getDefault().post(new DataFetchEvent(videos, result));
	}

	@Override
	public void onDataUpdateComplete(KeepWatchingVideo.Videos videos, Result result) {
		EventBus.getDefault().post(new DataUpdateEvent(videos, result));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleNetStatusEvent(NetStatus.NetStatusEvent event) {
		// The && chain stops early, so getContext() is only reached with an attached view, and a
		// refetch happens only when connected over Wi-Fi.
		boolean isWifi = event.isConnected() && getView() != null && NetStatus.checkIsWifi(getView().getContext());
		if (isWifi) {
			getView().onReFetchData();
		}
	}

	enum VideoType {
		Featured, KeepWatching
	}

	/**
	 * EventBus chooses subscribers by event class, so each of the four result kinds has its own
	 * class to reach its own handler.
	 */
	private static class DataUpdateEvent {
		KeepWatchingVideo.Videos mVideos;
		Result result;

		DataUpdateEvent(KeepWatchingVideo.Videos videos, Result result) {
			mVideos = videos;
			this.result = result;
		}
	}

	private static class DataFetchEvent {
		KeepWatchingVideo.Videos mVideos;
		Result result;

		DataFetchEvent(KeepWatchingVideo.Videos videos, Result result) {
			mVideos = videos;
			this.result = result;
		}
	}

	private static class DataFetchEvent2 {
		FeaturedVideo.Videos videos;
		Result result;

		DataFetchEvent2(FeaturedVideo.Videos videos, Result result) {
			this.videos = videos;
			this.result = result;
		}
	}

	private static class DataUpdateEvent2 {
		FeaturedVideo.Videos videos;
		Result result;

		DataUpdateEvent2(FeaturedVideo.Videos videos, Result result) {
			this.videos = videos;
			this.result = result;
		}
	}

}
