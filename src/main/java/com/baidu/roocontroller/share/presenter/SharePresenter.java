/*
 * Owns the single ShareAdapter shown by ShareView and passes the share action into it.
 * onActivityResult relays results to the share SDK only while a ShareView with a context is
 * attached, because the SDK instance is obtained from that view's context.
 */
package com.baidu.roocontroller.share.presenter;

import android.content.Intent;

import com.baidu.roocontroller.share.adapter.ShareAdapter;
import com.baidu.roocontroller.share.logical.IDoShare;
import com.baidu.roocontroller.share.view.ShareView;
import com.umeng.socialize.UMShareAPI;

import mortar.ViewPresenter;

public class SharePresenter extends ViewPresenter<ShareView> {

    private ShareAdapter shareAdapter;

    public SharePresenter(){
        shareAdapter = new ShareAdapter();
    }

    public void setShare(IDoShare iDoShare){
        shareAdapter.setDoShare(iDoShare);
    }

    public ShareAdapter getShareAdapter(){
        return shareAdapter;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (null != getView() && null != getView().getContext())
            UMShareAPI.get(getView().getContext()).onActivityResult(requestCode, resultCode, data);
    }
}
