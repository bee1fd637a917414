/*
 * Mortar presenter for the pop-up share overlay. It owns one SharePresenter, created in its
 * constructor and handed out by getSharePresenter. The share action and activity results are
 * forwarded to that inner presenter, while setVisible drives the overlay's fade.
 */
package com.baidu.roocontroller.share.presenter;

import android.content.Intent;

import com.baidu.roocontroller.share.logical.IDoShare;
import com.baidu.roocontroller.share.view.PopShareView;

import mortar.ViewPresenter;

public class PopSharePresenter extends ViewPresenter<PopShareView> {

    private SharePresenter sharePresenter;

    public static PopSharePresenter newInstance(){
        return new PopSharePresenter();
    }

    public PopSharePresenter(){
        sharePresenter = new SharePresenter();
    }

    public void setVisible(int visibility){
        // With no view attached, the request is dropped, not queued.
        if (null != getView()) {
            getView().setAlphaVisible(visibility);
        }
    }

    public SharePresenter getSharePresenter(){
        return sharePresenter;
    }

    public void setShare(IDoShare iDoShare){
        sharePresenter.setShare(iDoShare);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        sharePresenter.onActivityResult(requestCode, resultCode, data);
    }
}
