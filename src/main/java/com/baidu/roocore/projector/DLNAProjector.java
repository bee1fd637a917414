/*
 * Sends media commands to a discovered device through its DLNA services. Each method prefers the
 * Roo service when the device offers it and the TV side reports alive, and otherwise falls back to
 * the plain DLNA service. The device's ConnectableDevice and its services are looked up again on
 * every call, so each result follows the device's current state. Both projection overloads build a
 * MediaInfo and hand playback to a worker thread, returning a status at once while the outcome
 * reaches the LaunchListener. The query, seek and stop methods call the chosen service on the
 * caller's thread, and next and setNextUri work only through the Roo service.
 */
package com.baidu.roocore.projector;

import android.text.TextUtils;

import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.LocalIpUtil;
import com.baidu.roocore.utils.MimeTypeUtil;
import com.baidu.roocore.utils.ThreadManager;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.RooDLNAService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

public class DLNAProjector implements IProjector {
	private static final String TAG = "DLNAProjector";
	/**
	 * Discovered device whose ConnectableDevice is fetched on every call; it is package-visible so
	 * the subclass can read it.
	 */
	DiscoveryHelper.DeviceItem device;

	/**
	 * Package-private; callers outside the package go through newInstance or the subclass.
	 */
	DLNAProjector(DiscoveryHelper.DeviceItem device) {
		this.device = device;
	}

	public static DLNAProjector newInstance(DiscoveryHelper.DeviceItem device) {
		return new DLNAProjector(device);
	}

	/**
	 * 把视频或图片或音频投屏到当前的device设置上
	 * 
	 * @param source
	 *            : 资源地址
	 * @param mimeType
	 *            : mime-type, 如果为空,则自动生成
	 * @param videoId
	 *            : videoId 只为视频使用
	 * @param listener
	 *            : 回调
	 * @return 0 成功, -1 参数错误, -999 失败
	 */
	public int projection(String source, final String mimeType,
	                      String videoId, MediaPlayer.LaunchListener listener) {
		// Stays 0 because the method reports only the checks made before the worker starts, never
		// the playback result.
		int ret = 0;
		if (source == null || source.isEmpty()) {
			BDLog.e(TAG, "error, source is null or is empty");
			return -1;
		}

		ConnectableDevice dlnaDevice = device.getDlnaDevice();
		if (dlnaDevice == null) {
			BDLog.e(TAG, "dlnaDevice is null!");
			return -999;
		}

		// Both services are looked up before any other work, so a device that has neither fails at
		// once with -999.
		final RooDLNAService rooDLNAService = (RooDLNAService) dlnaDevice
				.getServiceByClass(RooDLNAService.class);
		final DLNAService dlnaService = (DLNAService) dlnaDevice.getServiceByClass(DLNAService.class);
		if (dlnaService == null && rooDLNAService == null) {
			return -999;
		}

		String mimeType_ = mimeType;
		// An empty caller type is derived from the source; if no type can be derived, the
		// projection is refused with -999.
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

		// An empty videoId becomes "0", so the description sent is {"videoid":"0"}.
		if (TextUtils.isEmpty(videoId)) {
			videoId = "0";
		}

		// Final copies so the anonymous Runnable can capture them.
		final String mimeType_f = mimeType_;

		final MediaInfo mediaInfo = new MediaInfo.Builder(source, mimeType_f)
				.setTitle("").setDescription("{\"videoid\":" + "\"" + videoId + "\"}")
				.build();

		final MediaPlayer.LaunchListener listener_f = listener;

		// The service is chosen inside the worker, so the TV liveness check reflects the moment
		// playback starts, not the moment of the call.
		ThreadManager.instance.start(new Runnable() {
			@Override
			public void run() {
				// If only RooDLNAService exists and the TV is not alive, nothing plays and the
				// listener receives an error, although the caller has already received 0.
				if (rooDLNAService != null && RooTVHelper.instance.isAlive()) {
					rooDLNAService.playMedia(mediaInfo, false, listener_f);
				} else if (dlnaService != null) {
					dlnaService.playMedia(mediaInfo, false, listener_f);
				} else {
					BDLog.e(TAG, "error in dlna service");
					Util.postError(listener_f, new ServiceCommandError(0, "error in dlna service", null));
				}
			}
		});
		return ret;
	}

    /**
     * Follows the same flow as the string overload, but validation, MIME derivation and URL
     * rewriting are done by ProjectionArguments. validate must run before toMediaInfo because it
     * fills in the MIME type.
     */
    public int projection(final ProjectionArguments args, final MediaPlayer
            .LaunchListener listener) {
        // A non-zero validate result (-1 for an empty url, -999 when no MIME type can be derived)
        // is returned as is.
        final int isValid = args.validate();
        if (isValid != 0) return isValid;

        final ConnectableDevice dlnaDevice = device.getDlnaDevice();
        if (dlnaDevice == null) {
            BDLog.e(TAG, "dlnaDevice is null!");
            return -999;
        }

        final RooDLNAService rooDLNAService = (RooDLNAService) dlnaDevice
                .getServiceByClass(RooDLNAService.class);
        final DLNAService dlnaService = (DLNAService) dlnaDevice.getServiceByClass(DLNAService.class);
        if (dlnaService == null && rooDLNAService == null) {
            return -999;
        }

        final MediaInfo mediaInfo = args.toMediaInfo();
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                if (rooDLNAService != null && RooTVHelper.instance.isAlive()) {
                    rooDLNAService.playMedia(mediaInfo, false, listener);
                } else if (dlnaService != null) {
                    dlnaService.playMedia(mediaInfo, false, listener);
                } else {
                    BDLog.e(TAG, "error in dlna service");
                    Util.postError(listener, new ServiceCommandError(0, "error in dlna service", null));
                }
            }
        });
        // As with the string overload, 0 means only that playback was dispatched.
        return 0;
    }

	/**
	 * Issues three separate requests whose answers arrive independently on the three listeners. It
	 * returns -1 when there is no device, -999 when neither service exists, and otherwise 0.
	 */
	public int getPosition(MediaControl.DurationListener durationListener,
	                       MediaControl.PositionListener positionListener, MediaControl.PlayStateListener playStateListener) {
		int ret = -999;
		ConnectableDevice dlnaDevice = device.getDlnaDevice();
		if (dlnaDevice == null) {
			BDLog.e(TAG, "dlnaDevice is null!");
			return -1;
		}
		RooDLNAService rooDlnaService = (RooDLNAService) dlnaDevice
				.getServiceByClass(RooDLNAService.class);
		// The Roo branch returns before the plain DLNAService is looked up, so at most one service
		// receives the requests; seek, stopProjection and getMediaInfo follow the same rule.
		if (rooDlnaService != null && RooTVHelper.instance.isAlive()) {
			rooDlnaService.getDuration(durationListener);
			rooDlnaService.getPosition(positionListener);
			rooDlnaService.getPlayState(playStateListener);
			return 0;
		}

		DLNAService dlnaService = (DLNAService) dlnaDevice
				.getServiceByClass(DLNAService.class);

		if (dlnaService != null) {
			dlnaService.getDuration(durationListener);
			dlnaService.getPosition(positionListener);
			dlnaService.getPlayState(playStateListener);
			ret = 0;
		}

		return ret;
	}

	/**
	 * Passes position straight to the service with no response listener, so a failed seek is not
	 * reported back; 0 means only that a service was asked.
	 */
	public int seek(long position) {
		int ret = -999;
		ConnectableDevice dlnaDevice = device.getDlnaDevice();
		if (dlnaDevice == null) {
			BDLog.e(TAG, "dlnaDevice is null!");
			return -1;
		}
		RooDLNAService rooDlnaService = (RooDLNAService) dlnaDevice
				.getServiceByClass(RooDLNAService.class);
		if (rooDlnaService != null && RooTVHelper.instance.isAlive()) {
			rooDlnaService.seek(position, null);
			return 0;
		}

		DLNAService dlnaService = (DLNAService) dlnaDevice
				.getServiceByClass(DLNAService.class);

		if (dlnaService != null) {
			dlnaService.seek(position, null);
			ret = 0;
		}

		return ret;
	}

	/**
	 * stop当前投射的视频(包括TV自定义和第三方dlna)
	 * 
	 * @return 0 成功, 失败返回对应的错误码
	 */
	public int stopProjection(ResponseListener listener) {
		// Returns -1 when the device has no ConnectableDevice and -999 when it has neither
		// service; the outcome of the stop reaches the listener.
		int ret = -999;
		ConnectableDevice dlnaDevice = device.getDlnaDevice();
		if (dlnaDevice == null) {
			BDLog.e(TAG, "dlnaDevice is null!");
			return -1;
		}
		RooDLNAService rooDlnaService = (RooDLNAService) dlnaDevice
				.getServiceByClass(RooDLNAService.class);
		if (rooDlnaService != null && RooTVHelper.instance.isAlive()) {
			rooDlnaService.stop(listener);
			return 0;
		}

		DLNAService dlnaService = (DLNAService) dlnaDevice
				.getServiceByClass(DLNAService.class);

		if (dlnaService != null) {
			dlnaService.stop(listener);
			ret = 0;
		}

		return ret;
	}

	/**
	 * 获取当前新的mediaInfo, 包括视频source url, title...
	 * 
	 * @return 0 成功, 失败返回对应的错误码
	 */
	public int getMediaInfo(MediaPlayer.MediaInfoListener listener) {
		// The media info arrives later on the listener; the return value only says whether a
		// service was found.
		int ret = -999;
		ConnectableDevice dlnaDevice = device.getDlnaDevice();
		if (dlnaDevice == null) {
			BDLog.e(TAG, "dlnaDevice is null!");
			return -1;
		}
		RooDLNAService rooDlnaService = (RooDLNAService) dlnaDevice
				.getServiceByClass(RooDLNAService.class);
		if (rooDlnaService != null && RooTVHelper.instance.isAlive()) {
			rooDlnaService.getMediaInfo(listener);
			return 0;
		}

		DLNAService dlnaService = (DLNAService) dlnaDevice
				.getServiceByClass(DLNAService.class);

		if (dlnaService != null) {
			dlnaService.getMediaInfo(listener);
			ret = 0;
		}

		return ret;
	}

	/**
	 * 播放当前列表下一首 切集
	 * @return 0 成功, 设备为空返回-1, 失败返回-999
	 */
	public int next() {
		// Without a live Roo service this returns -999 even when a plain DLNAService exists,
		// because moving to the next item goes only through the Roo service.
		int ret = -999;
		ConnectableDevice dlnaDevice = device.getDlnaDevice();
		if (dlnaDevice == null) {
			BDLog.e(TAG, "dlnaDevice is null!");
			ret = -1;
		} else {
			RooDLNAService rooDlnaService = (RooDLNAService) dlnaDevice
					.getServiceByClass(RooDLNAService.class);
			if (rooDlnaService != null && RooTVHelper.instance.isAlive()) {
				rooDlnaService.next(null);
				ret = 0;
			}
		}
		return  ret;
	}

	/**
	 * 更新列表
	 * @param url 下一次播放url
     * @return 0 成功, 设备为空返回-1, 失败返回-999
     */
	public int setNextUri(String url) {
        // Same rule as next: only a live Roo service is used, and url is forwarded without any
        // check.
        int ret = -999;
        ConnectableDevice dlnaDevice = device.getDlnaDevice();
        if (dlnaDevice == null) {
            BDLog.e(TAG, "dlnaDevice is null!");
            ret = -1;
        } else {
            RooDLNAService rooDlnaService = (RooDLNAService) dlnaDevice
                    .getServiceByClass(RooDLNAService.class);
            if (rooDlnaService != null && RooTVHelper.instance.isAlive()) {
                rooDlnaService.setNextAVTransportURI(url);
                ret = 0;
            }
        }
        return ret;
    }
}
