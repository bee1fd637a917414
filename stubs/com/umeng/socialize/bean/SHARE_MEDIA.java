// Stand-in for Umeng share's SHARE_MEDIA (Umeng share SDK, not served): the platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
