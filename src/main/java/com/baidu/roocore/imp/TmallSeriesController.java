/*
 * Drives a set-top box or TV over a TCP connection on port 3988 with a framed binary protocol, and
 * hands projection, pushing and launching to the helpers given to the base class. connect opens
 * the socket, queues a greeting, and starts two threads. A writer thread drains a shared packet
 * deque, and a reader thread parses incoming frames. The reader runs the handshake: it learns the
 * peer's version and sid and derives the codes put into later headers. On the peer's
 * acknowledgement it marks the link connected, reports success and starts a keep-alive timer.
 * keyEvent queues packets only after that point, and disconnect stops both threads and closes the
 * socket.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.TMallLauncher;
import com.baidu.roocore.projector.TMDLNAProjector;
import com.baidu.roocore.pusher.TmallPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ThreadManager;
import com.baidu.roocore.utils.TimerManager;
import com.baidu.roocore.utils.VersionNum;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so instances are made only through newInstance.
 */
@Controller(modules = { "rootv_阿里云盒子", "rootv_天猫魔盒", "rootv_天敏盒子",
		"rootv_英菲克", "rootv_亿典盒子", "rootv_夏普电视", "rootv_海尔电视", "INPHIC_I9H" },
		launcherConnectDelay = 3000, installTime = 10000, brandModules = {
				"MagicBox", "YunTVPlayer" })
class TmallSeriesController extends BaseController implements IConnectable,
		IKeyController {
	private final static String TAG = "TmallTVController";

	private Socket mSocket;
	// Written by the reader thread and read by callers, hence volatile; it turns true only after
	// the peer acknowledges the handshake.
	private volatile boolean isConnected = false;
	private volatile Future<?> timerFuture;

	// These handshake values are static, so every controller instance shares them, and
	// isNewVersion is set again on every handshake.
	private static int localRandomCode = Math.abs(new Random().nextInt());
	private static int remoteCode;
	private static int sid;
	private static boolean isNewVersion = false;

	private TmallSeriesController(DiscoveryHelper.DeviceItem item) {
		super(item, TMDLNAProjector.newInstance(item), TmallPusher
				.newInstance(), TMallLauncher.newInstance());
	}

	static TmallSeriesController newInstance(DiscoveryHelper.DeviceItem item) {
		return new TmallSeriesController(item);
	}

	@Override
	public int connect(String ip, ICallBack cb) {
		callback = new WeakReference<ICallBack>(cb);

		if (isConnected()) {
			BDLog.i(TAG, "had connected");
			ICallBack callback = this.callback.get();
			if (callback != null) {
				callback.onConnectSuc();
			}
		} else {
			// Dropping leftovers, including a quit marker from an earlier disconnect, lets the new
			// writer thread start with only the greeting.
			packages.clear();
			try {
				mSocket = new Socket(ip, 3988);
				// The greeting is queued before the threads start, so it is the first packet
				// written.
				send(new Package(1));
				startThreads();
			} catch (IOException e) {
				e.printStackTrace();
				notifyConnectFailed();
			}

			// This runs even when opening the socket failed, and it is given no callback of its
			// own.
			if (launcher instanceof IConnectable) {
				((IConnectable) launcher).connect(ip, null);
			}
		}

		return 0;
	}

	private void notifyConnectFailed() {
		ICallBack cb = callback.get();
		if (cb != null) {
			cb.onConnectFailed();
		}
		disconnect();
	}

	// Both threads share isRun, the packet deque and mSocket; disconnect ends the writer through
	// quitPackage and the reader by closing the socket.
	private void startThreads() {
		isRun = true;
		ThreadManager.instance.start(new Runnable() {

			@Override
			public void run() {
				while (isRun) {
					Package pac = null;
					try {
						// An interrupt leaves pac null and the loop simply waits again.
						pac = packages.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (pac == null) {
						continue;
					}
					// Compared by identity, so only the marker pushed by disconnect ends the loop.
					if (pac == quitPackage) {
						break;
					}
					try {
						BDLog.v(TAG, "send pac.id" + pac.header.subid);
						mSocket.getOutputStream().write(pac.toBytes());
					} catch (IOException e) {
						e.printStackTrace();
						notifyConnectLost();
					}
				}
			}
		});
		ThreadManager.instance.start(new Runnable() {

			@Override
			public void run() {
				InputStream in;
				try {
					in = mSocket.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
					notifyConnectLost();
					return;
				}
				byte[] buf = new byte[2048];
				try {
					DataInputStream din = new DataInputStream(in);
					while (isRun) {
						// Every frame starts with a 20-byte header whose body length sits at
						// offset 4; for example a length of 3000 grows the buffer to 3020 bytes
						// before the body is read.
						din.readFully(buf, 0, 20);
						int length = Package.bytesToInt2(buf, 0x04);
						if (length > buf.length - 20) {
							buf = Arrays.copyOf(buf, length + 20);
						}
						// A zero or negative length reads no body, and Package(byte[]) then leaves
						// data null.
						if (length > 0) {
							din.readFully(buf, 20, length);
						}
						if (!isRun) {
							break;
						}
						Package pac = new Package(buf);
						BDLog.v(TAG, "aPackage.header.subid : "
								+ pac.header.subid);
						if (pac.header.subid == 0x1000_0001) {
							BDLog.i(TAG, "get versioncode from tv");
							if (pac.data == null) {
								BDLog.e(TAG,
										"error in pacakaget data is null");
								continue;
							}
							JSONObject json;
							try {
								json = new JSONObject(new String(pac.data,
										"utf-8"));
								String ver = json.getString("ver");
								VersionNum vn = new VersionNum(ver);
								// Any version above 3.13 switches Package(int, byte[]) to the
								// newer header formula.
								isNewVersion = vn.compareTo(new VersionNum("3.13")) > 0;
								sid = Integer.valueOf(json.getString("sid"));
								// Example: with localRandomCode 4 and sid 4, remoteCode is 0.
								remoteCode = localRandomCode ^ sid;

								send(new Package(8));
								send(new Package(280, new byte[] { '[', '3', '2',
										']' }));

							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						} else if (pac.header.subid == 274
								|| pac.header.subid == 264) {
							// Each acknowledgement is answered, but the success callback and the
							// timer happen only on the first one, while isConnected is still
							// false.
							send(new Package(0));
							if (!isConnected) {
								isConnected = true;
								ICallBack cb = callback.get();
								if (cb != null) {
									cb.onConnectSuc();
									timerFuture = TimerManager.instance
											.setTimer(new Runnable() {
												@Override
												public void run() {
													send(new Package(0));
												}
											}, 4000);
								}
							}
						} else if (pac.header.subid == 0x1000_0000) {
							BDLog.v(TAG, "recv heart beat:  ");

						}

					}
				} catch (IOException e) {
					e.printStackTrace();
					notifyConnectLost();
				}
			}
		});
	}

	private void send(Package p) {
		packages.add(p);
	}

	// Acts only while connected, so when both threads hit errors, or an error follows disconnect,
	// the caller hears onConnectLost at most once.
	private synchronized void notifyConnectLost() {
		if (isConnected) {
			isConnected = false;
			ICallBack cb = callback.get();
			if (cb != null) {
				cb.onConnectLost();
			}
			disconnect();
		}
	}

	@Override
	public int disconnect() {
		BDLog.i(TAG, "disconnect");
		// Clearing the weak reference means later notifications from the threads reach no caller.
		if (callback != null) {
			callback.clear();
		}
		isConnected = false;
		// push puts the marker at the head of the deque, so the writer quits before any packets
		// still queued.
		packages.push(quitPackage);
		isRun = false;
		if (timerFuture != null) {
			timerFuture.cancel(false);
		}
		// Closing the socket makes a blocked readFully throw, which ends the reader thread;
		// notifyConnectLost then finds isConnected false and does nothing.
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (launcher instanceof IConnectable) {
			((IConnectable) launcher).disconnect();
		}
		return 0;
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}

	@Override
	public int keyEvent(int keyCode) {
		// Unknown key codes return UNSUPPORT only once connected; before that, every code returns
		// UNREADY.
		if (!isConnected) {
			BDLog.w(TAG, "not connected!");
			return ControllerManager.UNREADY;
		}
		// each key is sent as a press (last field 1) followed by a release (last field 0)
		switch (keyCode) {
		case 500:
			send(new Package(263, String.valueOf("[1,103,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,103,0,0,0]").getBytes()));
			break;
		case 501:
			send(new Package(263, String.valueOf("[1,108,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,108,0,0,0]").getBytes()));
			break;
		case 502:
			send(new Package(263, String.valueOf("[1,105,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,105,0,0,0]").getBytes()));
			break;
		case 503:
			send(new Package(263, String.valueOf("[1,106,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,106,0,0,0]").getBytes()));
			break;
		case 504:
			send(new Package(263, String.valueOf("[1,28,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,28,0,0,0]").getBytes()));
			break;
		case 505:
			send(new Package(263, String.valueOf("[1,1,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,1,0,0,0]").getBytes()));
			break;
		case 506:
			send(new Package(263, String.valueOf("[1,172,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,172,0,0,0]").getBytes()));
			break;
		case 510:
			send(new Package(263, String.valueOf("[1,114,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,114,0,0,0]").getBytes()));
			break;
		case 509:
			send(new Package(263, String.valueOf("[1,115,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,115,0,0,0]").getBytes()));
			break;
		case 511:
			send(new Package(263, String.valueOf("[1,139,0,0,1]").getBytes()));
			send(new Package(263, String.valueOf("[1,139,0,0,0]").getBytes()));
			break;
		default:
			return ControllerManager.UNSUPPORT;
		}
		return 0;
	}

	// Never written to the socket; it exists only as the stop marker the writer compares against.
	private final Package quitPackage = new Package(-100);

	private final BlockingDeque<Package> packages = new LinkedBlockingDeque<TmallSeriesController.Package>();
	private volatile boolean isRun = false;

	// A frame is a 20-byte header of five big-endian ints, followed by an optional body of
	// header.length bytes.
	private static class Package {
		final Header header;
		final byte[] data;

		Package(byte[] buf) {
			byte[] headerBuf = new byte[20];
			System.arraycopy(buf, 0, headerBuf, 0, 20);
			header = new Header(headerBuf);
			// The body is copied only when the declared length fits inside buf; otherwise data is
			// null, which the handshake branch checks for.
			if (header.length >= 0 && header.length <= buf.length - 20) {
				data = new byte[header.length];
				System.arraycopy(buf, 20, data, 0, header.length);
			} else {
				data = null;
			}
		}

		Package(int subid) {
			if (subid == 1) {
				// The greeting goes out before remoteCode is known, so it carries the local code
				// in both fields.
				header = new Header(0, subid, localRandomCode, localRandomCode);
			} else {
				header = new Header(0, subid, localRandomCode, remoteCode);
			}
			data = null;
		}

		Package(int subid, byte[] required) {
			// The last header field depends on the body length; example with localRandomCode 4,
			// sid 4 and a 4-byte body: new peers get 4 ^ (4 + 4) = 12, old peers get remoteCode 0
			// + 4 = 4.
			if (isNewVersion) {
				header = new Header(required.length, subid, localRandomCode,
						sid ^ (localRandomCode + required.length));
			} else {
				header = new Header(required.length, subid, localRandomCode,
						remoteCode + required.length);
			}
			data = new byte[required.length];
			System.arraycopy(required, 0, data, 0, required.length);
		}

		/**
		 * Big-endian: 0x01020304 becomes {1, 2, 3, 4}.
		 */
		static byte[] intToBytes2(int value) {
			byte[] result = new byte[4];
			result[0] = (byte) ((value >> 24) & 0xFF);
			result[1] = (byte) ((value >> 16) & 0xFF);
			result[2] = (byte) ((value >> 8) & 0xFF);
			result[3] = (byte) ((value >> 0) & 0xFF);
			return result;
		}

		static int bytesToInt2(byte[] src, int offset) {
			int value;
			// Masking each byte with 0xFF stops sign extension; without it a byte 0x80 would fill
			// the upper bits with ones.
			value = ((src[offset] & 0xFF) << 24
					| (src[offset + 1] & 0xFF) << 16
					| (src[offset + 2] & 0xFF) << 8 | (src[offset + 3] & 0xFF));
			return value;
		}

		byte[] toBytes() {
			byte[] r;
			// Packets with no body serialize to the 20-byte header alone.
			if (data != null) {
				r = new byte[data.length + 20];
				System.arraycopy(header.toBytes(), 0, r, 0, 20);
				System.arraycopy(data, 0, r, 20, data.length);
			} else {
				r = header.toBytes();
			}
			return r;
		}

		static class Header {

			final int magic;
			final int length;
			final int subid;
			final int phoneCode;
			final int tvCode;

			Header(byte[] buf) {
				// The magic is not read from the incoming bytes; it is always set to the constant,
				// so received frames are not checked against it.
				magic = 0x11228899;
				length = bytesToInt2(buf, 0x04);
				subid = bytesToInt2(buf, 0x08);
				phoneCode = bytesToInt2(buf, 0x0C);
				tvCode = bytesToInt2(buf, 0x10);
			}

			Header(int length, int subid, int phoneCode, int tvCode) {
				magic = 0x11228899;
				this.length = length;
				this.subid = subid;
				this.phoneCode = phoneCode;
				this.tvCode = tvCode;
			}

			/**
			 * Lays the five fields out at offsets 0, 4, 8, 12 and 16, the same offsets the reading
			 * constructor uses.
			 */
			byte[] toBytes() {
				byte[] buf = new byte[20];
				System.arraycopy(intToBytes2(magic), 0, buf, 0x00, 4);
				System.arraycopy(intToBytes2(length), 0, buf, 0x04, 4);
				System.arraycopy(intToBytes2(subid), 0, buf, 0x08, 4);
				System.arraycopy(intToBytes2(phoneCode), 0, buf, 0x0C, 4);
				System.arraycopy(intToBytes2(tvCode), 0, buf, 0x10, 4);
				return buf;
			}

		}

	}
}
