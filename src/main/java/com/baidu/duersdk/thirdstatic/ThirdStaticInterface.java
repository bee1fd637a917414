/*
 * Declares initCrab, taking an Application and a key, and crabResume and crabPause, taking an
 * Activity. CLASSDEFAULTNAME holds the fully qualified name of NullThirdStaticImpl.
 */
package com.baidu.duersdk.thirdstatic;

import android.app.Activity;
import android.app.Application;

import com.baidu.duersdk.CommonInterface;

public interface ThirdStaticInterface extends CommonInterface {
    // 空实现类
    String CLASSDEFAULTNAME = "com.baidu.duersdk.thirdstatic.NullThirdStaticImpl";
    // 具体实现类
    String CLASSIMPLNAME = "com.baidu.duersdk.thirdstatic.ThirdStaticImpl";

    void initCrab(Application application, String key);

    void crabResume(Activity activity);

    void crabPause(Activity activity);

    /**
     * Interface fields are implicitly public static final, so these are shared constants.
     */
    String speak_begin = "speak_begin";
    String gson_parse_error = "gson_error";
}
