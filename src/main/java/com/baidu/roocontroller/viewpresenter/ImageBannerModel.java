/*
 * Fetches carousel banners per position and caches each accepted reply in a process-wide map.
 * request answers from the cache when it can and otherwise calls refresh, which always goes to the
 * network. In the HTTP callback the reply is parsed, items missing a jump or picture url are
 * removed, and the result is stored under its position before the caller is told. A cache hit
 * answers at once on the caller's thread; a miss answers later from the HTTP callback.
 */
package com.baidu.roocontroller.viewpresenter;

import android.text.TextUtils;

import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.ImageBannerInfo;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocore.utils.HttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

public enum ImageBannerModel {
	INSTANCE;

	/**
	 * A concurrent map lets HTTP callbacks write entries while request reads them.
	 */
	private ConcurrentHashMap<String, Data<ImageBannerInfo.InfoList>> dataMap = new ConcurrentHashMap<>();

	/**
	 * As listed this array is empty, so init issues no requests.
	 */
	private static final String[] suffixes = new String[]{
	};

	public void init() {
		for (String position : suffixes) {
			// A null callback makes this a prefetch that only fills the cache.
			request(position, null);
		}
	}

	public void request(String path, Callback callback) {
		Data<ImageBannerInfo.InfoList> dat = dataMap.get(path);
		if (dat != null) {
			callback.onSuccess(dat);
		} else {
			refresh(path, callback);
		}
	}

	public void refresh(String path, Callback callback) {
		// The position is appended to the query exactly as given.
		HttpClient.instance.get("https://api.example/api/sundry?subject=carousel&version=2.6&position=" + path,
				new ImageBannerModelCallback(path, callback));
	}

	// Drops items that lack a jump url or a picture url
	private static void validateData(Data<ImageBannerInfo.InfoList> dat) {
		// Removes items in place, so the cached object and the one passed to onSuccess are the
		// same filtered list.
		Iterator<ImageBannerInfo.InfoItem> iterator = dat.t.list.iterator();
		while (iterator.hasNext()) {
			ImageBannerInfo.InfoItem item = iterator.next();
			if (TextUtils.isEmpty(item.jumpUrl) || TextUtils.isEmpty(item.picUrl)) {
				iterator.remove();
			}
		}
	}

	private static class ImageBannerModelCallback implements okhttp3.Callback {
		private final String type;
		private final Callback callback;

		private ImageBannerModelCallback(String type, Callback callback) {
			this.type = type;
			this.callback = callback;
		}

		private void notifyFail() {
			if (callback != null) {
				callback.onFailure();
			}
		}

		@Override
		public void onFailure(Call call, IOException e) {
			notifyFail();
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				if (response.code() == 200) {
					Data<ImageBannerInfo.InfoList> data =
							GsonIns.INS.getGson().fromJson(response.body().string(), new TypeToken<Data<ImageBannerInfo.InfoList>>() {
							}.getType());
					// Emptiness is checked before filtering, so a stored list can still be empty
					// when every item lacked a url.
					if (data != null && 0 == data.errno && !data.t.list.isEmpty()) {
						validateData(data);
						INSTANCE.dataMap.put(type, data);

						if (callback != null) {
							callback.onSuccess(data);
						}
						return;
					}
				}

				// Non-200 or rejected replies close the response and report failure.
				response.close();
				notifyFail();
			} catch (Exception e) {
				// Any parse error, including a missing t or list, is logged and reported as
				// failure.
				e.printStackTrace();

				notifyFail();
			}
		}
	}

	public interface Callback {
		void onSuccess(Data<ImageBannerInfo.InfoList> data);

		void onFailure();
	}
}
