/*
 * Requests banners for one position from ImageBannerModel and turns a successful reply into pager
 * pages. The model may answer from a background thread or at once from its cache, so onSuccess
 * posts to the main looper, where it shows the view, installs a new adapter and restarts paging.
 * Each page inflates a banner item, loads its picture with Glide and opens its jump url on tap.
 * Failures do nothing and leave the view as it was.
 */
package com.baidu.roocontroller.viewpresenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.ImageBannerInfo;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.utils.JumpFactory;

import mortar.ViewPresenter;

class ImageBannerViewPresenter extends ViewPresenter<ImageBannerView> {

	private final String path;

	ImageBannerViewPresenter(String position) {
		path = position;
	}

	void initData() {
		ImageBannerModel.INSTANCE.request(path, callback);
	}

	private final ImageBannerModel.Callback callback = new ImageBannerModel.Callback() {
		@Override
		public void onSuccess(final Data<ImageBannerInfo.InfoList> data) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// If the view was dropped before this runs, the reply is discarded.
					ImageBannerView view = getView();
					if (view != null) {
						view.setVisibility(View.VISIBLE);
						ImageBannerAdapter adapter = new ImageBannerAdapter(data);
						view.setAdapter(adapter);
						view.startAnim();
					}
				}
			});
		}

		@Override
		public void onFailure() {
		}
	};

	private class ImageBannerAdapter extends PagerAdapter {
		Data<ImageBannerInfo.InfoList> data;

		private ImageBannerAdapter(Data<ImageBannerInfo.InfoList> data) {
			// Invalid data leaves data null, so getCount reports zero pages.
			if (isValidData(data)) {
				this.data = data;
			}
		}

		/**
		 * Replaces data without the validity check and has the pager rebuild its pages.
		 */
		public void updateData(Data<ImageBannerInfo.InfoList> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Context context = container.getContext();
			String url = data.t.list.get(position).picUrl;
			String jumpUrl = data.t.list.get(position).jumpUrl;

			View itemView = LayoutInflater.from(context).inflate(R.layout.layout_image_banner_item, null);
			ImageView iv = (ImageView) itemView.findViewById(R.id.iv_banner_image);

			GlideApp.with(context.getApplicationContext())
					.load(url)
					.centerCrop()
					.placeholder(R.drawable.ic_placeholder_small)
					.error(R.drawable.ic_placeholder_small)
					.into(iv);
			iv.setOnClickListener(JumpFactory.INSTANCE.getJumper(context, jumpUrl));
			// The item view itself is the page key: isViewFromObject compares by identity and
			// destroyItem removes it.
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.t.list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		private boolean isValidData(Data<ImageBannerInfo.InfoList> data) {
			return data != null && 0 == data.errno && data.t != null && data.t.list != null;
		}
	}
}
