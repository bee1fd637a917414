/*
 * A do-nothing ThirdStaticInterface. Its constructor ignores the Context, every void call returns
 * at once, and isAvailable reports false.
 */
package com.baidu.duersdk.thirdstatic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class NullThirdStaticImpl implements ThirdStaticInterface {
    public NullThirdStaticImpl(Context context) {
    }

    @Override
    public void initCrab(Application application, String key) {

    }

    @Override
    public void crabResume(Activity activity) {

    }

    @Override
    public void crabPause(Activity activity) {

    }

    /**
     * Returning false marks this object as having no working backend, because none of its other
     * methods has any effect.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void destory() {

    }
}
