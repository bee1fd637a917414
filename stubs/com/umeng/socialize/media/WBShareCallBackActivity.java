// Stand-in for Umeng share's WBShareCallBackActivity (Umeng share SDK, not served): the Weibo callback screen; the stand-in share has no callback to take, so it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
