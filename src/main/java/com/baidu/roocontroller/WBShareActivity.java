/*
 * Inherits all behaviour unchanged from the social sharing library's share-callback activity.
 */
package com.baidu.roocontroller;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
