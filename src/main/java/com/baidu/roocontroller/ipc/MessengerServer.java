/*
 * Runs a bound service that exchanges Android Messenger messages with clients and routes each
 * client request to a handler chosen by type. A client first sends MSG_CONNECT with its id in arg2
 * and its reply Messenger in replyTo, and the first connect fills handlerMap, keyed by each
 * handler's getType(). Later MSG_CLIENT_SET messages carry the handler type in arg1 and the client
 * id in arg2, and are passed to that handler together with the stored Messenger of that client.
 * When the last client disconnects, every handler is cleared and the map is emptied.
 */
package com.baidu.roocontroller.ipc;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MessengerServer extends Service {
    /**
     * Built with the no-argument Handler constructor, so incoming messages are handled on the
     * looper of the thread that constructs the service; the maps below are read and changed from
     * handleMessage on that thread.
     */
    private final Messenger serverMessenger = new Messenger(new ServerHandler());

    /**
     * Values of Message.what; for connect and disconnect the client id travels in arg2.
     */
    public static final int MSG_CONNECT = 100;
    public static final int MSG_DISCONNECT = 200;
    public static final int MSG_CLIENT_SET = 300;
    public static final int MSG_SERVER_SET = 400;

    @SuppressLint("HandlerLeak")
    private class ServerHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLIENT_SET:
                    recvFrom(msg);
                    break;
                case MSG_CONNECT:
                    Log.i(IPCMsgType.TAG, "conn:id=" + msg.arg2);
                    // A repeated connect with the same id replaces the stored reply Messenger;
                    // init() only builds handlers while the map is empty, so later clients share
                    // the existing handlers.
                    clients.put(msg.arg2, msg.replyTo);
                    init();
                    break;
                case MSG_DISCONNECT:
                    Log.i(IPCMsgType.TAG, "disconn:id=" + msg.arg2);
                    clients.remove(msg.arg2);
                    // The last disconnect empties handlerMap; the next connect rebuilds it through
                    // init().
                    if (clients.isEmpty()) {
                        clear();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Lets each handler release what it holds, such as the EventBus registrations some
         * handlers make in their constructors, before the map is emptied.
         */
        private void clear() {
            for (Integer key : handlerMap.keySet()) {
                IPCServerHandler handler = handlerMap.get(key);
                handler.clear();
            }

            handlerMap.clear();
        }

        private void recvFrom(Message msg) {
            Log.i(IPCMsgType.TAG, "recv_from_client:" + msg.toString());
            int type = msg.arg1;
            IPCServerHandler messageHandler = handlerMap.get(type);
            // An arg1 with no registered handler is only logged, and the message is dropped.
            if (messageHandler == null) {
                Log.e(IPCMsgType.TAG, "no register type=" + type);
            } else {
                // For an id that never connected or has already disconnected, HashMap.get gives
                // null, and the handler receives that null.
                Messenger clientMessenger = getActiveClient(msg.arg2);
                messageHandler.handleMessage(clientMessenger, msg);
            }
        }

        private Messenger getActiveClient(int id) {
            return clients.get(id);
        }

        private void init() {
            // A non-empty map means handlers already exist; building again would replace handlers
            // whose EventBus registrations were never undone.
            if (handlerMap.size() > 0) {
                Log.w(IPCMsgType.TAG, "already initialized");
            } else {
                registerHandler(new ProjectionServerHandler());
                registerHandler(new ConnectionServerHandler());
                registerHandler(new TryProjectionServerHandler());
                registerHandler(new BdYunProjectionServerHandler());
                registerHandler(new ToastServerHandler());
                registerHandler(new SupportKeyControlServerHandler());
                registerHandler(new KeepDragingM3ServerHandler());
                registerHandler(new SeeInstallMethodServerHandler());
                registerHandler(new BdYunQualityServerHandler());
                registerHandler(new TVAliveServerHandler());
                registerHandler(new InstallRooTVServerHandler());
            }
        }


        private void registerHandler(IPCServerHandler handler) {
            // A second handler with the same type replaces the first in the map without clearing
            // it.
            handlerMap.put(handler.getType(), handler);
        }
    }


    private final Map<Integer, IPCServerHandler> handlerMap = new HashMap<>();

    private final Map<Integer, Messenger> clients = new HashMap<>();

    public MessengerServer() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return serverMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the stored reply Messengers are dropped here; handlers are cleared on the last
        // disconnect.
        clients.clear();
    }
}
