/*
 * Facade over MessengerClient that the app uses to talk to the messenger server. Construction
 * binds the service, each request method wraps its arguments in the matching client handler and
 * sends it, and destroy unbinds. Passive requests are stored and sent every time the service
 * connects. Plain requests go out at once and are dropped with a warning if the service is not
 * connected yet. A handler's type decides which handler receives the server's replies.
 */
package com.baidu.roocontroller.ipc;

import android.content.Context;

import com.baidu.roocore.rootv.RooTVHelper;

public class IPCClient {
    private MessengerClient client;

    /**
     * The connection arrives later through the ServiceConnection, so a request made right after
     * construction can be dropped.
     */
    public IPCClient(Context context) {
        client = new MessengerClient(context);
        client.bindService();
    }

    /**
     * Unbinds and clears all handlers. client is nulled, so no method may be called afterwards.
     */
    public void destroy() {
        client.unBindService();
        client = null;
    }

    /**
     * Registers a connection handler, replacing any passive handler already stored for the
     * connection type, so only the last listener gets results. A null listener still registers the
     * handler, whose replies are then logged and dropped.
     */
    public void addPassiveRequest(ConnectListener listener) {
        ConnectionClientHandler connectionHandler = new ConnectionClientHandler();
        if (listener != null) {
            connectionHandler.setListener(listener);
        }
        client.addRequest(connectionHandler);
    }

    // Add request to be called by client when onConnection
    public void addPassiveRequest(IPCClientHandler clientHandler) {
        if (clientHandler != null) {
            client.addRequest(clientHandler);
        }
    }

    /**
     * 无参请求
     */
    public void request(IPCClientHandler clientHandler) {
        // Sent only if the service is connected now. The handler then receives replies of its
        // type, unless a passive handler of that type exists.
        client.request(clientHandler);
    }

    public void request(SupportKeyControlListener listener) {
        SupportKeyControlClientHandler connectionHandler = new SupportKeyControlClientHandler();
        if (listener != null) {
            connectionHandler.setListener(listener);
        }
        client.request(connectionHandler);
    }

    /**
     * 尝试投屏请求
     *
     * @param url      视频链接
     * @param mimeType 文件类型
     * @param title    文件标题
     * @param referer
     * @param listener 尝试投屏失败点击卡片的回调接口
     */
    public void request(String url, String mimeType, String title, String referer, TryProjectListener listener) {
        // The handler constructor takes mimeType before url, the reverse of this method's
        // parameter order.
        TryProjectionClientHandler projectionHandler = new TryProjectionClientHandler(mimeType, url, title, referer);
        if (listener != null) {
            projectionHandler.setListener(listener);
        }
        client.request(projectionHandler);
    }

    /**
     * 百度云投屏
     *
     * @param url             视频链接
     * @param mimeType        文件类型
     * @param title           文件标题
     * @param path            文件地址
     * @param referer
     * @param cookie
     * @param originalRequest
     * @param listener        点击卡片的回调接口
     * @param coverUrl
     */
    public void requestBdYunProjection(String url, String mimeType, String title, String path,
            String referer, String cookie, String originalRequest, ProjectListener listener,
            String coverUrl, String UA, String cUA) {
        // Arguments follow BdYunProjectionClientHandler's constructor order, which lists path
        // before referer and cookie.
        BdYunProjectionClientHandler projectionHandler = new BdYunProjectionClientHandler(url,
                mimeType,
                title,
                path,
                referer,
                cookie,
                originalRequest,
                coverUrl,
                UA,
                cUA);

        if (listener != null) {
            projectionHandler.setListener(listener);
        }
        client.request(projectionHandler);
    }

    /**
     * 普通投屏
     *
     * @param url             视频链接
     * @param mimeType        文件类型
     * @param title           文件标题
     * @param referer
     * @param cookie
     * @param originalRequest
     * @param listener        点击卡片的回调接口
     * @param coverUrl
     */
    public void requestProjection(String url, String mimeType, String title, String referer,
            String cookie, String originalRequest, ProjectListener listener, String coverUrl,
            String UA, String cUA) {

        // ProjectionClientHandler takes cookie before referer, so the arguments are passed in that
        // order rather than this method's.
        ProjectionClientHandler projectionHandler = new ProjectionClientHandler(url,
                mimeType,
                title,
                cookie,
                referer,
                originalRequest,
                coverUrl,
                UA,
                cUA);

        if (listener != null) {
            projectionHandler.setListener(listener);
        }
        client.request(projectionHandler);
    }

    /**
     * 播放器播放第三方m3u8
     */
    public void request(String path, String originalUrl, String ua, String cuid, String title,
            Boolean isStopKeepDrag) {
        // Passing true for isStopKeepDrag makes the server only set its stop flag. isStopKeepDrag
        // must not be null, because it is unboxed when the bundle is built.
        KeepDragingM3ClientHandler keepDragingM3ClientHandler = new KeepDragingM3ClientHandler(
                path,
                originalUrl,
                ua,
                cuid,
                title,
                isStopKeepDrag);
        client.request(keepDragingM3ClientHandler);
    }

    /***
     * 投屏百度云视频时请求画质切换
     * @param normalQualityUrl
     * @param normalQualityMimeType
     * @param HDQualityUrl
     * @param HDQualityMimeType
     */
    public void request(String normalQualityUrl, String normalQualityMimeType,
            String HDQualityUrl, String HDQualityMimeType) {
        // The four values reach BDYunQualitySwitcher on the server, and any reply is only logged.
        BdYunQualityClientHandler bdYunQualityClientHandler = new BdYunQualityClientHandler(
                normalQualityUrl,
                normalQualityMimeType,
                HDQualityUrl,
                HDQualityMimeType);
        client.request(bdYunQualityClientHandler);
    }

    public void requestTVAlive(RooTVHelper.CallBack callBack) {
        TVAliveClientHandler tvAliveClientHandler = new TVAliveClientHandler(10, callBack);
        client.request(tvAliveClientHandler);
    }

    /**
     * Sends an empty message; the server starts the install through InstallManager and sends no
     * reply.
     */
    public void requestInstallRooTV() {
        client.request(new InstallRooTVClientHandler());
    }
}
