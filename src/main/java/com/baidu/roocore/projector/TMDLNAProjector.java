/*
 * Variant of DLNAProjector whose string projection runs on the caller's thread instead of a worker
 * thread. It applies the same checks, MIME derivation and URL rewriting as the parent. For audio
 * on a device without the Roo service, it also sends a key event and waits two seconds before
 * starting playback. Every other operation, including the ProjectionArguments overload, is
 * inherited unchanged.
 */
package com.baidu.roocore.projector;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.LocalIpUtil;
import com.baidu.roocore.utils.MimeTypeUtil;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.RooDLNAService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

public class TMDLNAProjector extends DLNAProjector {
	private static final String TAG = "TMDLNAProjector";
	
	/**
	 * Private, so newInstance is the only way to build one; that static method hides
	 * DLNAProjector.newInstance and returns this type.
	 */
	private TMDLNAProjector(DiscoveryHelper.DeviceItem device) {
		super(device);
	}
	
	public static TMDLNAProjector newInstance(DiscoveryHelper.DeviceItem device) {
		return new TMDLNAProjector(device);
	}

	public int projection(String source, final String mimeType, String videoId, final MediaPlayer.LaunchListener listener) {
		// Starts at -1, so an empty source and a missing ConnectableDevice both return -1, whereas
		// the parent returns -999 for a missing device.
		int ret = -1;
		if (source == null || source.isEmpty()) {
			BDLog.e(TAG, "error, source is null or is empty");
			return ret;
		}

		ConnectableDevice dlnaDevice = device.getDlnaDevice();
		if (dlnaDevice == null) {
			BDLog.e(TAG, "dlnaDevice is null!");
			return ret;
		}

		RooDLNAService rooDLNAService = (RooDLNAService) dlnaDevice.getServiceByClass(RooDLNAService.class);
		DLNAService dlnaService = (DLNAService) dlnaDevice.getServiceByClass(DLNAService.class);
		
		if (dlnaService == null && rooDLNAService == null) {
			return -999;
		}
		
		String mimeType_ = mimeType;
		if (TextUtils.isEmpty(mimeType)) {
			mimeType_ = MimeTypeUtil.autoGetMimeType(source, null);
			if (TextUtils.isEmpty(mimeType_)) {
				return -999;
			}
		}

		if (source.startsWith("https:")) {
			source = source.replaceFirst("https:", "http:");
		}
		// 非以上两种协议,使用局域网内投射
		else if (!source.startsWith("http:")) {
			source = "http://" + LocalIpUtil.getIp() + ":" + ProjectionServer.PORT + source;
		}
		
		// 音频投屏且没有rooDLNAService时，先发送按键事件并等待2秒
		if (mimeType_.contains("audio/") && rooDLNAService == null) {
			ControllerManager.instance.keyEvent(505);
			SystemClock.sleep(2000);
		}

		if (TextUtils.isEmpty(videoId)) {
			videoId = "0";
		}

		MediaInfo mediaInfo = new MediaInfo.Builder(source, mimeType_)
				.setTitle("").setDescription("{\"videoid\":" + "\"" + videoId + "\"}")
				.build();
		
		//rooDLNAService不为空且TV端存活时才使用
		if (rooDLNAService != null && RooTVHelper.instance.isAlive()) {
			// playMedia is invoked on the caller's thread here, because this override does not go
			// through ThreadManager.
			rooDLNAService.playMedia(mediaInfo, false, listener);
		} else if (dlnaService != null) {
			dlnaService.playMedia(mediaInfo, false, listener);
		} else {
			BDLog.e(TAG, "error in dlna service");
			Util.postError(listener, new ServiceCommandError(0, "error in dlna service", null));
		}
		// 0 is returned even when neither service was called, as when only a Roo service that is
		// not alive exists; the listener then receives an error.
		ret = 0;
		return ret;
	}
}
