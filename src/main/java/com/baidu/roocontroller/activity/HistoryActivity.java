/*
 * Shows the stored history list and lets the user delete one entry or clear them all, refreshing
 * an empty-state view and the clear button after each change. onCreate counts and reports this
 * visit, then copies HistoryUtil's histories into the adapter. A single deletion is posted on
 * EventBus as a ClickIdEvent and handled on the main thread. Clear-all goes through a confirm
 * dialog. A Mortar scope per instance, built on the first service lookup, exposes the
 * RecommendViewPresenter, whose attach callback sets the empty state first.
 */
package com.baidu.roocontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.adapter.HistoryAdapter;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.fragment.AlertDialogFragment;
import com.baidu.roocontroller.searchview.RecommendViewPresenter;
import com.baidu.roocontroller.searchview.SearchViewPresenterBase;
import com.baidu.roocontroller.utils.HistoryUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.util.ArrayList;
import java.util.List;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HistoryActivity extends SIBaseActivity implements SearchViewPresenterBase.ActivityCallBack {
    /**
     * Fragment tag used to find an already created dialog, so repeated taps reuse one dialog
     * instead of stacking new ones.
     */
    private static final String DELTAG = "deletehis";
    private List<String> histories = new ArrayList<>();
    private HistoryAdapter adapter = new HistoryAdapter(this);
    private RecyclerView listView;
    private ImageView clearBtn;
    /**
     * Registered in the Mortar scope under its class name, so views can reach it through
     * getSystemService.
     */
    private RecommendViewPresenter presenter = new RecommendViewPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorMainTitle);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        listView = (RecyclerView) findViewById(R.id.video_history);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        clearBtn = (ImageView) findViewById(R.id.history_video_delete);
        // Each creation counts as one use, so a recreated activity counts again.
        reportHistoryUseTime();
        updateData();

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
    public Object getSystemService(@NonNull String name) {
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        // Once destroyed, lookups fall through to the platform, so a late lookup cannot rebuild
        // the scope that onDestroy removed.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        // The first lookup builds the scope, which can happen while super.onCreate or the layout
        // inflation is still running.
        if (scope == null) {
            scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME,
                            new BundleServiceRunner())
                    .withService(RecommendViewPresenter.class.getName(), presenter)
                    .build(getScopeName());
        }

        return scope.hasService(name)
                ? scope.getService(name)
                : super.getSystemService(name);
    }

    private String getScopeName() {
        // Default Object toString (class name plus identity hash code), so each activity instance
        // gets its own scope name.
        return this.toString();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_video_back:
                finish();
                break;

            case R.id.history_video_delete:
                showDeleteDialog(getSupportFragmentManager());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // requestCode is not checked, so any OK result carrying a non-empty "id" extra deletes
            // that entry.
            String seek = data.getStringExtra("id");
            if (seek != null && seek.length() > 0) {
                deleteItem(seek);
            }
        }
    }

    private void reportHistoryUseTime() {
        // Stored counter defaults to 0; with 2 stored, 3 is reported and 3 is saved.
        int count = AppConfig.INSTANCE.getValue(AppConfig.Type.HISTORY_USETIME, 0);
        ReportHelper.reportHistoryResult(count + 1);
        AppConfig.INSTANCE.setInt(AppConfig.Type.HISTORY_USETIME, (count + 1));
    }

    private void updateData() {
        // Clearing and refilling the same list keeps the instance the adapter was given.
        histories.clear();
        histories.addAll(HistoryUtil.INSTANCE.getHistories());
        adapter.bindData(histories);
    }

    private void updateSubView() {
        presenter.setNoRecord();
        // With 0 histories the empty view is shown and the clear button hidden; INVISIBLE still
        // keeps its layout space.
        boolean visible = (histories.size() == 0);
        presenter.setVisible(visible);
        clearBtn.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Carries the history id from deleteItem to handleRemoveHisEvent.
     */
    private static class ClickIdEvent {
        String id;

        ClickIdEvent(String id) {
            this.id = id;
        }
    }

    /**
     * MAIN thread mode keeps the deletion and the view updates on the UI thread, whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoveHisEvent(ClickIdEvent event) {
        HistoryUtil.INSTANCE.deleteVideoHistory(event.id);
        updateData();
        updateSubView();
    }

    @Override
    public void onSearchCallback(String action, String word, boolean needAnimation) {
       
    }

    @Override
    public void onSearchResultCallback(int resultNum) {
        
    }

    @Override
    public void onSubViewAttached(SearchViewPresenterBase presenter) {
        // Empty state is first applied when the presenter's view attaches; deletions apply it
        // again.
        updateSubView();
    }

    @Override
    public void onSubViewDetached(SearchViewPresenterBase presenter) {

    }

    public void deleteItem(String id) {
        EventBus.getDefault().post(new ClickIdEvent(id));
    }

    /**
     * 显示删除历史记录的dialog
     */
    public void showDeleteDialog(FragmentManager fmgr) {
        // An existing dialog found by tag is reused rather than rebuilt.
        AlertDialogFragment alertDialog = (AlertDialogFragment) fmgr.findFragmentByTag(DELTAG);
        if (alertDialog == null) {
            AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder();
            dialogBuilder.setContentText(getString(R.string.text_clear_history_content))
                    .setSureText(getString(R.string.text_sure))
                    .setCancelText(getString(R.string.text_cancel))
                    .setStyle(1)
                    .setListener(new AlertDialogFragment.OnDialogClickListener() {
                        @Override
                        public void onSure() {
                            // Wipes all stored history, then reloads the list and the empty state
                            // in the same order as a single delete.
                            HistoryUtil.INSTANCE.deleteAllVideoHistory();
                            updateData();
                            updateSubView();
                        }

                        @Override
                        public void onCancel() {
                        }
                    })
                    .build().show(fmgr, DELTAG);
        } else {
            // Showing a fragment that is already added would throw, so it is only shown again when
            // detached.
            if (!alertDialog.isAdded()) {
                alertDialog.show(fmgr, DELTAG);
            }
        }
    }
}
