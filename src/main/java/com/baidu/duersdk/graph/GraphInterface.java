/*
 * Declares the graph feature: configWebView prepares a caller's WebView, and two invokeGraphSdk
 * overloads start a lookup from text or from an image path. Each lookup answers with a JSON string
 * through a callback. The text and picture callback types add nothing to GraphBaseCallback, so the
 * compiler uses the callback's type to tell the overloads apart.
 */
package com.baidu.duersdk.graph;

import android.content.Context;
import android.webkit.WebView;

import com.baidu.duersdk.CommonInterface;

public interface GraphInterface extends CommonInterface{
	/**
	 * Fully qualified names of the real implementation and of NullGraphImpl, whose methods do
	 * nothing and report the feature unavailable.
	 */
	public static String CLASSIMPLNAME = "com.baidu.duersdk.graph.GraphImpl";
	public static String CLASSDEFAULTNAME = "com.baidu.duersdk.graph.NullGraphImpl";
    /*
     * 配置网页时的回调方法
     */
    public interface GraphAssCallback {
        public void callback();
    };
    /*
     * 网页相关的回调方法
     */
    public interface GraphWebCallback {
        public boolean resultCallback(final String fromNativeAppJson);
        /*
         * 返回：分类之后的类型
         */
        public String customCategory(final String fromCategory);
    };
    /*
     * 在调用invokeGraphSdk(文字)时返回给客户端的回调
     */
    public interface GraphCallback extends GraphBaseCallback {
    };

    /*
     * 在调用invokeGraphSdk(图片)时返回给客户端的回调
     */
    public interface GraphPicCallback extends GraphBaseCallback {
    };

    /**
     * Both invokeGraphSdk overloads take (Context, String, callback), so a bare null callback is
     * ambiguous and needs a cast to pick the text or the picture form.
     */
    public interface GraphBaseCallback {
        public void callback(final String json);
    };
    public static final String SELECT_PHOTO = "select_photo";
    public static final String CAMERA_PHOTO = "camera_photo";
    /**
     * 配置图谱的web端
     * @param context 上下文
     * @param webviewApp  需要使用的webview
     * @param assCallback  配置时的回调函数
     */
    public void configWebView(final Context context, final WebView webviewApp, final GraphAssCallback assCallback);
    /**
     * 根据文字触发图谱
     * @param text 触发语音
     * @param callback 接收返回json字符串的回调
     */
    public void invokeGraphSdk(final Context context, final String text,final GraphCallback callback);
    /**
     * 根据图片触发图谱
     * @param path 图片的地址
     * @param callback 接收返回json字符串的回调
     */
    public void invokeGraphSdk(final Context context, final String path,final GraphPicCallback callback);
}
