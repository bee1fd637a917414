/*
 * Entry screen whose buttons each open LocalActivity, passing the tapped view's id so that screen
 * knows which button started it; only the back view differs. A Mortar scope per instance, built on
 * the first service lookup and destroyed after super.onDestroy, provides the sticky button
 * presenter.
 */
package com.baidu.roocontroller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class LocalEntranceActivity extends SIBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; its int value is the id of the view that was tapped.
     */
    public static final String LCL_BTN = "LCL_BTN";
    private final StickyButtonPresenter stickyButtonPresenter = new StickyButtonPresenter();

    @Override
    public Object getSystemService(@NonNull String name) {
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        // After destroy, lookups go to the platform so the scope is not built again.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (scope == null) {
            scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME,
                            new BundleServiceRunner())
                    .withService(StickyButtonPresenter.class.getName(), stickyButtonPresenter)
                    .build(getScopeName());
        }

        return scope.hasService(name)
                ? scope.getService(name)
                : super.getSystemService(name);
    }

    private String getScopeName() {
        return this.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_entrance);
        // The lookup goes through getSystemService, building this instance's scope if it is not
        // there yet.
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, whose service lookups would build the scope again.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Every other click handled here opens LocalActivity, so a new button only needs this
        // listener and its own view id.
        if (v.getId() == R.id.local_source_back) {
            onBackPressed();
        } else {
            Intent intent = new Intent(this, LocalActivity.class);
            intent.putExtra(LCL_BTN, v.getId());
            startActivity(intent);
        }
    }
}
