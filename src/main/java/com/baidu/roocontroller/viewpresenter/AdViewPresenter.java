/*
 * Fetches one banner ad over HTTP and, when the reply carries a picture url, shows it in the
 * attached AdView. getData starts the request with this presenter as its own callback. onResponse
 * parses the body into data and posts every view change to the main looper, since the reply may
 * arrive off the main thread. The view is captured when the reply arrives, so the posted task
 * still updates it even if it is dropped in between. Failures change nothing.
 */
package com.baidu.roocontroller.viewpresenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.ImageBannerInfo;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocontroller.utils.JumpFactory;
import com.baidu.roocontroller.utils.PathRecorder;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.utils.HttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import mortar.ViewPresenter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class AdViewPresenter extends ViewPresenter<AdView> implements Callback {
	private static final String URL = "https://api.example/api/sundry?subject=banner&version=2.6";
	/**
	 * The posted task and click handler read name and jumpUrl from this field when they run, so a
	 * later reply changes what they report.
	 */
	private Data<ImageBannerInfo.InfoItem> data;

	@Override
	public void onFailure(Call call, IOException e) {
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		final AdView view = getView();
		// Only a 200 reply with an attached view is parsed; any other reply is closed and the view
		// is left alone.
		if (response.code() == 200 && view != null) {
			try {
				data = GsonIns.INS.getGson().fromJson(response.body().string(), new TypeToken<Data<ImageBannerInfo.InfoItem>>() {
				}.getType());
				if (data.errno == 0) {
					final String imageUrl = data.t.picUrl;
					// With an empty picture url the view keeps whatever visibility it had.
					if (!TextUtils.isEmpty(imageUrl)) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// A show is reported once per usable reply, before the picture has
								// loaded.
								ReportHelper.reportADUsage(ReportHelper.ADUsageReportType.SHOW, data.t.name);
								view.setVisibility(View.VISIBLE);
								view.setOnClickListener(JumpFactory.INSTANCE.getJumper(view.getContext(), data.t.jumpUrl, new JumpFactory.ExtraClickOperation() {
									@Override
									public void moreOperation() {
										PathRecorder.INSTANCE.rememberLast(PageOpenPath.Ad);
										ReportHelper.reportADUsage(ReportHelper.ADUsageReportType.CLICK, data.t.name);
									}
								}));

								GlideApp.with(view.getContext().getApplicationContext()).load(imageUrl).centerCrop()
										.placeholder(R.drawable.ic_placeholder_small)
										.error(R.drawable.ic_placeholder_small)
										.into(view);
							}
						});
					}
				}
			} catch (Exception e) {
				// Parse errors and missing fields are only logged; the view stays as before.
				e.printStackTrace();
			}
		} else {
			response.close();
		}
	}

	void getData() {
		HttpClient.instance.get(URL, this);
	}
}
