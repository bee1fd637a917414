/*
 * Remote-control client with two transports. connect first opens a TCP socket to port 39641 on a
 * background thread; if that throws, it probes an HTTP endpoint on port 8080 and, on any response,
 * switches to HTTP mode by setting isSecondBox. In TCP mode keyEvent queues packages on packages,
 * a single writer thread from startThreads writes them, and a 4000 ms keep-alive timer writes
 * straight to the same socket. Both writers lock packages so their bytes do not interleave, and
 * disconnect stops the writer by pushing quitPackage to the front of the deque.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.XunfeiLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.LeBoPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.DataUtil;
import com.baidu.roocore.utils.HttpClient;
import com.baidu.roocore.utils.ThreadManager;
import com.baidu.roocore.utils.TimerManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@Controller(brandModules = "Skybox", modules = {"AV Renderer Device",
		"Skybox-H4401-87bff1bc1155c3d9.local.",
		"rootv_创维盒子"})
class SkyworthController extends BaseController implements IConnectable, IKeyController {
	private static final String TAG = "ChuangweiController";
	private Socket socket;
	private volatile boolean isConnected = false;
	// Sentinel that stops the writer thread. It is compared by identity and never written to the
	// socket.
	private final Package quitPackage = new Package(new byte[]{(byte)0xff});
	private boolean isSecondBox = false;
	private boolean isRun = false;
	// Queue of pending key packages for the writer thread; the same object is the lock for every
	// socket write.
	private final BlockingDeque<Package> packages = new LinkedBlockingDeque<Package>();
	private Future keepLiveTimerFuture;
	
	public static SkyworthController newInstance(DiscoveryHelper.DeviceItem deviceItem) {
        return new SkyworthController(deviceItem);
    }

    private SkyworthController(DiscoveryHelper.DeviceItem deviceItem) {
        super(deviceItem, DLNAProjector.newInstance(deviceItem), LeBoPusher.newInstance(), XunfeiLauncher.newInstance());
    }
    
    // Wraps a key payload. toBytes prefixes it with cmdStr, the current time in milliseconds and
    // "#", so with time T the output is cmdStr, then T, then "#", then the payload bytes.
    private static class Package {
    	private static final String cmdStr = "ca46-a22a-75db-edda#";
    	final byte[] data;
    	
    	Package(byte[] data) {
    		this.data = data;
    	}
    	
    	byte[] toBytes() {
    		// The time is taken at each call, so writing the same Package twice yields different
    		// bytes.
    		byte[] timeBytes = (cmdStr + System.currentTimeMillis() + "#").getBytes();
    		byte[]bytes = DataUtil.byteMerger(timeBytes, this.data);
    		return bytes;
    	}

    }

    @Override
    public int connect(final String ip, ICallBack cb) {
        // When already connected, cb is not stored; the callback saved by the earlier connect is
        // the one notified.
        if (isConnected()) {
        	BDLog.i(TAG, "had connected!");
        	ICallBack cb2 = callback.get();
            if (cb2 != null) {
                cb2.onConnectSuc();
            }
        } else {
        	// Drops key presses left from an earlier session, and any quitPackage a writer thread
        	// exited without taking, which would otherwise stop the new writer at once.
        	packages.clear();
            callback = new WeakReference<ICallBack>(cb);
            // The blocking socket connect runs off the caller's thread, so connect returns 0
            // before the outcome is known.
            ThreadManager.instance.start(new Runnable() {		
    			@Override
    			public void run() {
    				try {
    					socket = new Socket(ip, 39641);
    					isConnected = true;
    					ICallBack cb2 = callback.get();
    		            if (cb2 != null) {
    		                cb2.onConnectSuc();
    		            }
    		            // The writer thread and keep-alive timer exist only in TCP mode.
    		            startThreads();
    		            startKeepLiveTimer();
    				} catch (IOException e) {
    					// Any IOException, including a refused port, falls back to the HTTP probe.
    					connectHttp();
    				}
    			}
    		});
        }
        return 0;
    }
    
    private void connectHttp() {
    	// An empty op serves as a probe; the timestamp parameter makes each URL distinct.
    	HttpClient.instance.get("http://" + this.device.getIpAddress() + ":8080/control_op?callback=roocontroller&op=&_=" + System.currentTimeMillis(), new Callback(){

			@Override
			public void onFailure(Call call, IOException ex) {
				ex.printStackTrace();
				ICallBack cb2 = callback.get();
	            if (cb2 != null) {
	                cb2.onConnectFailed();
	            }
	            disconnect();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any HTTP response, whatever its status, counts as success and switches to HTTP
				// mode.
				response.close();
				isSecondBox = true;
				isConnected = true;
				ICallBack cb2 = callback.get();
	            if (cb2 != null) {
	                cb2.onConnectSuc();
	            }
			}
    		
    	});
    }
    
    // Sends one command as a GET. A transport failure counts as a lost connection, and the
    // response is closed to release it.
    private void sendHttp(String cmd) {
    	HttpClient.instance.get("http://" + this.device.getIpAddress() + ":8080/control_op?callback=roocontroller&op=" + cmd + "&_=" + System.currentTimeMillis(), new Callback(){
			@Override
			public void onFailure(Call call, IOException ex) {
				notifyConnectLost();
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				response.close();
			}  		
    	});
    }

    @Override
    public int disconnect() {
    	// HTTP mode has no socket, writer or timer, so only the flags are reset.
    	if (this.isSecondBox) {
    		isRun = false;
    		isConnected = false;
    		isSecondBox = false;
    	} else {
    		try {
                BDLog.i(TAG, "disconnect");
                if (callback != null) {
                    callback.clear();
                }
                // push puts the sentinel at the head, so the writer stops before any queued keys,
                // and those keys are dropped.
                packages.push(quitPackage);
                isRun = false;
                isConnected = false;
                stopKeepLiveTimer();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
        return 0;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    
    private void startThreads() {
    	isRun = true;
    	ThreadManager.instance.start(new Runnable() {		
			@Override
			public void run() {
				while (isRun) {
					Package pack = null;
					try {
						// take blocks until a package arrives. An interrupt leaves pack null, and
						// the loop rechecks isRun.
						pack = packages.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (pack == null) continue;
					
					if (pack == quitPackage) {
						break;
					}
					
					try {
						synchronized (packages) {
							socket.getOutputStream().write(pack.toBytes());
						}
					} catch (IOException e) {
						e.printStackTrace();
						// notifyConnectLost leads to disconnect, which clears isRun, so the loop
						// ends at its next check.
						notifyConnectLost();
					}
				}
			}
		});
    }
    
    private void notifyConnectLost() {
    	if (isConnected()) {
            isConnected = false;
            ICallBack cb = callback.get();
            if (cb != null) {
                cb.onConnectLost();
            }
            disconnect();
        }
    }
    
    // Packages are dropped while not connected. add does not block, because this deque was created
    // without a capacity bound.
    private void send(Package p) {
    	if (!isConnected) return;
    	packages.add(p);
    }
    
    // Keep-alives bypass the queue and write directly, under the same lock as the writer thread.
    private void startKeepLiveTimer() {
    	keepLiveTimerFuture = TimerManager.instance.setTimer(new Runnable() {
			
			@Override
			public void run() {
				try {
					synchronized (packages) {
						socket.getOutputStream().write(new Package(KeyCommands.KEEP_ALIVE).toBytes());
					}
				} catch (IOException e) {
					notifyConnectLost();
				}
			}
		}, 4000);
    }
    
    private void stopKeepLiveTimer() {
    	if (keepLiveTimerFuture != null) {
    		TimerManager.instance.stopTimer(keepLiveTimerFuture);
    		keepLiveTimerFuture = null;
    	}
    }
    
    // Maps key codes to HTTP op names; 507, 508 and any unlisted code return UNSUPPORT.
    private int keyEventHttp(int keyCode) {
    	switch(keyCode) {
        case 500:
        	sendHttp("up");
        	break;
        case 501: 
        	sendHttp("down");
        	break;
        case 502: 
        	sendHttp("left");
        	break;
        case 503: 
        	sendHttp("right");
        	break;
        case 504: 
        	sendHttp("ok");
        	break;
        case 505: 
        	sendHttp("back");
        	break;
        case 506: 
        	sendHttp("home");
        	break;
        case 509: 
        	sendHttp("addVolume");
        	break;
        case 510: 
        	sendHttp("decVolume");
        	break;
        case 511: 
        	sendHttp("menu");
        	break;
        default:
        	return ControllerManager.UNSUPPORT;	
    	}
    	return 0;
    }

    @Override
    public int keyEvent(int keyCode) {
    	// Both transports need a completed connect first.
    	if (!isConnected) {
    		return ControllerManager.UNREADY;
    	}
    	
    	if (this.isSecondBox) {
    		return keyEventHttp(keyCode);
    	}

        switch(keyCode) {
            case 500:
            	send(new Package(KeyCommands.UP));
            	break;
            case 501: 
            	send(new Package(KeyCommands.DOWN));
            	break;
            case 502: 
            	send(new Package(KeyCommands.LEFT));
            	break;
            case 503: 
            	send(new Package(KeyCommands.RIGHT));
            	break;
            case 504: 
            	send(new Package(KeyCommands.CENTER));
            	break;
            case 505: 
            	send(new Package(KeyCommands.BACK));
            	break;
            case 506: 
            	send(new Package(KeyCommands.HOME));
            	break;
            case 509: 
            	send(new Package(KeyCommands.UP));
            	break;
            case 510: 
            	send(new Package(KeyCommands.DOWN));
            	break;
            case 511: 
            	send(new Package(KeyCommands.MEMU));
            	break;
            default:
            	return ControllerManager.UNSUPPORT;
        }
        
        // Returns 0 once the package is queued, not once it is written.
        return 0;
    }
    
    
    // Payloads appended after the time prefix by Package.toBytes, one array per key plus one for
    // keep-alive.
    private static class KeyCommands {
    	private static byte[] UP = new byte[] {0x7f, 0x0a};
    	private static byte[] DOWN = new byte[] {0x01, 0x0a};
    	private static byte[] LEFT = new byte[] {0x02, 0x0a};
    	private static byte[] RIGHT = new byte[] {0x03, 0x0a};
    	private static byte[] BACK = new byte[] {0x33, 0x0a};
    	private static byte[] MEMU = new byte[] {0x34, 0x0a};
    	private static byte[] CENTER = new byte[] {0x32, 0x0a};
    	private static byte[] HOME = new byte[] {0x31, 0x0a};
    	private static byte[] KEEP_ALIVE = new byte[] {0x11, 0x0a};
    }

}
