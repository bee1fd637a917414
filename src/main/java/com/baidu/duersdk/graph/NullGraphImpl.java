package com.baidu.duersdk.graph;

import android.content.Context;
import android.webkit.WebView;

/**
 * Reports itself unavailable and ignores every call, so no callback passed in is ever invoked.
 */
public class NullGraphImpl implements GraphInterface {

    /**
     * The Context is accepted and not kept.
     */
    public NullGraphImpl(Context context) {
        
    }

    @Override
    public void configWebView(Context context, WebView webviewApp, GraphAssCallback assCallback) {
        
    }

 
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void invokeGraphSdk(Context context, String text, GraphCallback callback) {
        
    }

    @Override
    public void invokeGraphSdk(Context context, String path, GraphPicCallback callback) {
        
    }

    @Override
    public void destory() {
        
    }


}
