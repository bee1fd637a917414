/*
 * Binds to MessengerServer and exchanges Android Messenger messages with it. Every outgoing
 * message carries this client's id, and replies are routed by their type to a stored handler.
 * Calls must go bind, then connection, then requests: requests made while unconnected are logged
 * and dropped, while handlers added with addRequest are replayed on each connection. Unbinding
 * sends a disconnect message, unbinds and clears all handlers.
 */
package com.baidu.roocontroller.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class MessengerClient {
    /**
     * Set as soon as bindService is called, before the connection callback arrives.
     */
    private boolean isBind = false;
    private Context context;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. request checks it to
     * decide whether to send.
     */
    private Messenger serverMessenger = null;
    /**
     * The Handler is built along with this object, so replies run on the looper of the thread that
     * created the client.
     */
    private Messenger clientMessenger = new Messenger(new ClientHandler());

    // Add request to be called by client when onConnection
    private Map<Integer, IPCClientHandler> passiveRequestMap = new HashMap<>();
    // Requests sent once, kept to dispatch the server's reply
    private Map<Integer, IPCClientHandler> onceRequestMap = new HashMap<>();

    private ServiceConnection connection = new ClientConnection();
    /**
     * Identity hash of this client, sent in arg2 of the connect message, the disconnect message
     * and every request message.
     */
    private final int id = hashCode();

    MessengerClient(Context context) {
        this.context = context;
    }

    void bindService() {
        Intent intent = new Intent(context, MessengerServer.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        isBind = true;
    }

    void unBindService() {
        if (isBind) {
            if (serverMessenger != null) {
                try {
                    // 200: disconnect from server
                    Message msg = Message.obtain(null, MessengerServer.MSG_DISCONNECT, 0, id);
                    msg.replyTo = clientMessenger;
                    serverMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // context is nulled, so this client cannot be bound again.
            context.unbindService(connection);
            context = null;
            isBind = false;
        }

        clear();
    }

    // Add request to be called by client when onConnection
    void addRequest(IPCClientHandler clientHandler) {
        if (clientHandler != null) {
            // Keyed by type, so a second handler of the same type replaces the first. It is only
            // stored here and goes out on the next connection.
            passiveRequestMap.put(clientHandler.getType(), clientHandler);
        }
    }

    private void clear() {
        for (Integer key : passiveRequestMap.keySet()) {
            // Each handler's own clear runs first; for example, ConnectionClientHandler drops its
            // listener.
            passiveRequestMap.get(key).clear();
        }
        passiveRequestMap.clear();

        for (Integer key : onceRequestMap.keySet()) {
            onceRequestMap.get(key).clear();
        }
        onceRequestMap.clear();
    }

    // Once requests take precedence over passive ones of the same type
    private IPCClientHandler findHandler(int type) {
        IPCClientHandler clientHandler = onceRequestMap.get(type);
        if (clientHandler == null) {
            clientHandler = passiveRequestMap.get(type);
        }

        return clientHandler;
    }

    public void request(IPCClientHandler clientHandler) {
        if (clientHandler != null && serverMessenger != null) {
            clientHandler.setMessenger(serverMessenger, id);
            // A type with a passive handler keeps routing replies to that handler. Otherwise the
            // newest request of a type replaces the older one, which then gets no replies.
            if (!passiveRequestMap.containsKey(clientHandler.getType())) {
                onceRequestMap.put(clientHandler.getType(), clientHandler);
            }

            clientHandler.handleSendMsg();
        } else {
            Log.w(IPCMsgType.TAG, "null object");
        }
    }

    private class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_SERVER_SET: message sent from server to client
                case MessengerServer.MSG_SERVER_SET: {
                    recvFrom(msg);
                    break;
                }

                default: {
                    super.handleMessage(msg);
                }
            }
        }

        private void recvFrom(Message msg) {
            Log.i(IPCMsgType.TAG, "recv_from_server:" + msg.toString());
            // arg1 carries the type the server handler set in createMessage.
            int from = msg.arg1;

            IPCClientHandler clientHandler = findHandler(from);
            if (clientHandler == null) {
                Log.e(IPCMsgType.TAG, "no register type=" + from);
            } else {
                clientHandler.handleRecvMsg(msg);
            }
        }
    }

    private class ClientConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serverMessenger = new Messenger(service);
            try {
                // 100: connect to server
                Message msg = Message.obtain(null, MessengerServer.MSG_CONNECT, 0, id);
                msg.replyTo = clientMessenger;//according to this , server can reply the message.
                serverMessenger.send(msg);

                // Passive requests follow the connect message. If sending connect throws, none of
                // them are sent.
                for (Integer key : passiveRequestMap.keySet()) {
                    request(passiveRequestMap.get(key));
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(IPCMsgType.TAG, "disconnect:" + name.toString());
            // Requests are dropped from here on until the next connection, which replays the
            // passive ones.
            serverMessenger = null;
        }
    }
}
