package com.baidu.roocore.imp;

import android.util.Log;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.AdbLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.AdbPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ThreadManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

@Controller(
		modules = {"Skyworth Media Renderer", "rootv_创维电视"},
		brandModules = "Skyworth",
		supportReLink= false
		)
class SkyworthTVController extends BaseController implements IConnectable, IKeyController{
	private static final String TAG = "SkyworthTVController";

	private volatile boolean isConnected = false;
	private DatagramSocket mUdpSocket;
	private LinkedBlockingQueue<DatagramPacket> mUdpMessageQueue = new LinkedBlockingQueue<DatagramPacket>();
	private volatile boolean isRun = false;
	private final DatagramPacket quitDatagramPacket ;
	{
		byte[] bytes = new byte[]{(byte) 0xFF};
		quitDatagramPacket = new DatagramPacket(bytes, bytes.length);
	}

	private int port = 0;

	//==========命令协议映射==============
	private enum MSGS {
		CONNECT {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"CONNECTSP\",\"param\":\"{\\\"clientName\\\":\\\"\\\",\\\"servicesName\\\":\\\"ServerService\\\",\\\"version\\\":\\\"421000000\\\"}\",\"type\":\"connect\"}").getBytes();
			}
		},
		ALIVE {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"aliveCheck\",\"param\":\"\",\"type\":\"alive\"}").getBytes();
			}
		},
		UP {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_UP\",\"type\":\"input\"}").getBytes();
			}
		},
		DOWN {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_DOWN\",\"type\":\"input\"}").getBytes();
			}
		},
		LEFT {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_LEFT\",\"type\":\"input\"}").getBytes();
			}
		},
		RIGHT {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_RIGHT\",\"type\":\"input\"}").getBytes();
			}
		},
		CENTER {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_CENTER\",\"type\":\"input\"}").getBytes();
			}
		},
		BACK {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_BACK\",\"type\":\"input\"}").getBytes();
			}
		},
		MENU {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_MENU\",\"type\":\"input\"}").getBytes();
			}
		},
		HOME {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_HOME\",\"type\":\"input\"}").getBytes();
			}
		},
		VOLUME_UP {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_VOLUME_UP\",\"type\":\"input\"}").getBytes();
			}
		},
		VOLUME_DOWN {
			@Override
			byte[] getBytes() {
				return ("{\"cmd\":\"SKY_COMMAND_INPUT_KEY_PRESS\",\"param\":\"SKY_KEY_VOLUME_DOWN\",\"type\":\"input\"}").getBytes();
			}
		};

		abstract byte[] getBytes();
	}

	private SkyworthTVController(DiscoveryHelper.DeviceItem device) {
		super(device,
				DLNAProjector.newInstance(device),
				AdbPusher.newInstance(),
				AdbLauncher.newInstance());
	}

	public static SkyworthTVController newInstance(DiscoveryHelper.DeviceItem device) {
		return new SkyworthTVController(device);
	}


	@Override
	public int connect(String ip, final ICallBack callback) {
		if(isConnected()) {
			BDLog.i(TAG, "had connected");
			ICallBack c = this.callback.get();
			if(c != null) {
				c.onConnectSuc();
			}
		}else {
			mUdpMessageQueue.clear();
			this.callback = new WeakReference<>(callback);
			isRun = true;
			ThreadManager.instance.start(new Runnable() {
				@Override
				public void run() {
					try {
						//初始化socket
						mUdpSocket = new DatagramSocket();
						isConnected = true;
						ICallBack callback1 = SkyworthTVController.this.callback.get();
						if(callback1 != null) {
							callback1.onConnectSuc();
						}
						startThreads();

						send(MSGS.CONNECT.getBytes());

					}catch (IOException e) {
						e.printStackTrace();
						notifyConnectFailed();
					}
				}
			});
		}
		return 0;
	}

	private void notifyConnectFailed() {
		ICallBack callback = this.callback.get();
		if(callback != null) {
			callback.onConnectFailed();
		}
		disconnect();
	}

	private void notifyConnectLost() {
		BDLog.i(TAG, "skyworth tv notifyConnectLost");
		if(isConnected) {
			isConnected = false;
			ICallBack callback = this.callback.get();
			if(callback != null) {
				callback.onConnectLost();
			}
			disconnect();
		}
	}

	private void startThreads() {
		//开启send线程
		ThreadManager.instance.start(new Runnable() {
			@Override
			public void run() {
				while (isRun) {
					Log.i(TAG, "datagramPacket");
					DatagramPacket datagramPacket = null;
					try {
						datagramPacket = mUdpMessageQueue.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(datagramPacket == null) {
						continue;
					}
					if(datagramPacket == quitDatagramPacket) { //退出消息
						break;
					}
					try {
						mUdpSocket.send(datagramPacket);
					} catch (IOException e) {
						e.printStackTrace();
						notifyConnectLost();
						BDLog.e(TAG, "skyworth tv sendthread error");
						break;
					}
				}
			}
		});

		//开启recv线程
		ThreadManager.instance.start(new Runnable() {
			public void run() {
				try {
					byte[] message = new byte[2048];
					while (isRun) {
						Log.i(TAG, "receive");
						DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
						mUdpSocket.receive(datagramPacket);
						String msg = new String(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());
						JSONObject jsonObject = new JSONObject(msg);
						Log.i(TAG, String.valueOf(jsonObject));
						String cmd = jsonObject.getString("cmd");
						if(cmd.compareTo("CONNECTSP") == 0) {
							port = datagramPacket.getPort();
						} else if (cmd.compareTo("aliveCheck") == 0){
							Log.i(TAG, "aliveCheck");
						} else {
							Log.i(TAG, "else");
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					BDLog.e(TAG, "skyworth tv recvthread error");
				}
			}
		});
	}

	@Override
	public int disconnect() {
		BDLog.i(TAG, "skyworth tv disconnect");
		try {
			if(callback != null) {
				callback.clear();
			}

			mUdpMessageQueue.put(quitDatagramPacket);
			isRun = false;
			isConnected = false;
			mUdpSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}

	//============键值处理===========
	@Override
	public int keyEvent(int key) {
		if(!isConnected) {
			return ControllerManager.UNREADY;
		}

		switch (key){
			case 500:
				send(MSGS.UP.getBytes());
				break;
			case 501:
				send(MSGS.DOWN.getBytes());
				break;
			case 502:
				send(MSGS.LEFT.getBytes());
				break;
			case 503:
				send(MSGS.RIGHT.getBytes());
				break;
			case 504:
				send(MSGS.CENTER.getBytes());
				break;
			case 505 :
				send(MSGS.BACK.getBytes());
				break;
			case 511:
				send(MSGS.MENU.getBytes());
				break;
			case 506:
				send(MSGS.HOME.getBytes());
				break;
			case 509:
				send(MSGS.VOLUME_UP.getBytes());
				break;
			case 510:
				send(MSGS.VOLUME_DOWN.getBytes());
				break;
			default:
				return ControllerManager.UNSUPPORT;
		}

		return 0;
	}

	private void send(final byte[] bytes) {
		try {
			BDLog.i(TAG, "send data");
			DatagramPacket datagramPacket = new DatagramPacket(bytes,
					bytes.length,
					InetAddress.getByName(this.device.getIpAddress()),
					port == 0 ? 1980: port);
			mUdpMessageQueue.put(datagramPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
