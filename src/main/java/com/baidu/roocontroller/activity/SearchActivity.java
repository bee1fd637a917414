/*
 * Runs the search screen. Three sub-view presenters (home, result, recommend) are built with the
 * activity and published in a Mortar scope for this activity, so their views can look them up by
 * class name. A query can come from launch extras, a new intent, the keyboard or the enter button.
 * Each one goes through onSearch, which passes it to every presenter. Presenters answer through
 * the ActivityCallBack methods, which choose the visible sub-view and may send one spoken notice
 * back to the controller. The static shouldInform flag is set by startActivity and cleared by the
 * first result that uses it.
 */
package com.baidu.roocontroller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customerview.LoadingView;
import com.baidu.roocontroller.searchview.RecommendViewPresenter;
import com.baidu.roocontroller.searchview.SearchHomeViewPresenter;
import com.baidu.roocontroller.searchview.SearchResultViewPresenter;
import com.baidu.roocontroller.searchview.SearchViewPresenterBase;
import com.baidu.roocontroller.speech.SpeechEvents;
import com.baidu.roocontroller.speech.VoiceControlManagerProxy;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;
import com.baidu.roocontroller.utils.KeyboardUtil;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;

import java.util.ArrayList;
import java.util.List;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class SearchActivity extends SIBaseActivity implements SearchViewPresenterBase.ActivityCallBack {
    private String multiKey;
    private EditText mSearchText;
    private ImageButton mClearBtn;
    private LoadingView loadingView;
    private boolean voiceSearching = false;
    /**
     * Static, so a value set before the activity exists is still there when the first result
     * callback arrives.
     */
    static boolean shouldInform;
    private SearchViewPresenterBase.SubViewType curShowView;
    private final StickyButtonPresenter stickyButtonPresenter = new StickyButtonPresenter();
    /**
     * Created with the activity instance but added to presenterList only in onCreate, so lifecycle
     * loops before then reach no presenter.
     */
    private SearchViewPresenterBase presenterHome = new SearchHomeViewPresenter(this);
    private SearchViewPresenterBase presenterResult = new SearchResultViewPresenter(this);
    private SearchViewPresenterBase presenterRecommend = new RecommendViewPresenter(this);

    private List<SearchViewPresenterBase> presenterList = new ArrayList<>();

    /**
     * A multi event stores its params under "multikey" and arms shouldInform, so its first found
     * or not-found result sends a spoken notice. Any other event passes only its search key under
     * "key".
     */
    public static void startActivity(Context context, SpeechEvents.StartActivityEvent event) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (event.multi) {
            shouldInform = true;
            intent.putExtra("multikey", event.params);
        } else {
            intent.putExtra("key", event.searchKey);
        }
        context.startActivity(intent);
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // The scope is named after this activity instance, so each activity has its own scope. It
        // is built lazily on the first service lookup.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        // Once the activity is destroyed and its scope is gone, lookups fall back to the platform
        // so no new scope is built.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (scope == null) {
            scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(SearchHomeViewPresenter.class.getName(), presenterHome)
                    .withService(SearchResultViewPresenter.class.getName(), presenterResult)
                    .withService(RecommendViewPresenter.class.getName(), presenterRecommend)
                    .withService(StickyButtonPresenter.class.getName(), stickyButtonPresenter)
                    .build(getScopeName());
        }
        return scope.hasService(name) ? scope.getService(name) : super.getSystemService(name);
    }

    private String getScopeName() {
        return this.toString();
    }

    @Override
    protected void onDestroy() {
        // Presenters get onDestroy and the list is cleared before the scope is torn down, so
        // nothing iterates stale presenters afterwards.
        super.onDestroy();
        for (SearchViewPresenterBase presenter : presenterList) {
            presenter.onDestroy();
        }

        presenterList.clear();

        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, presumably so the base class can apply it while it
        // initialises.
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        presenterList.add(presenterHome);
        presenterList.add(presenterResult);
        presenterList.add(presenterRecommend);

        loadingView = (LoadingView) findViewById(R.id.error_page);
        loadingView.showBackBtn(false);
        mClearBtn = (ImageButton) findViewById(R.id.search_clear_btn);
        mSearchText = (EditText) findViewById(R.id.search_key_text);

        setControlListener();

        // The home view is shown first so a later search starts from a known state: loading view
        // hidden and clear button invisible.
        showSubView(SearchViewPresenterBase.SubViewType.HomeView);

        // Saved state is used when it exists. This class writes only "multikey" into it, so a
        // restored activity resumes a voice multi search but not a plain "key" search.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // recreate=true means doSearch=false. The text and loading view are set up here, but
        // presenters are not asked to search. For a multi key they start it from
        // onSubViewAttached.
        processSearch(extras, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the new extras. The search is forwarded
        // to presenters because recreate is false.
        setIntent(intent);
        processSearch(getIntent().getExtras(), false);
    }

    private void processSearch(Bundle extras, boolean recreate) {
        if (extras != null) {
            String key = extras.getString("key");
            // A non-empty "key" wins over "multikey". The multi branch runs only when "key" is
            // missing or empty.
            if (mSearchText != null && key != null && !key.isEmpty()) {
                mSearchText.setText(key);
                mSearchText.setSelection(key.length());
                onSearch(key, key, true, !recreate);
            } else {
                key = extras.getString("multikey");
                if (!TextUtils.isEmpty(key)) {
                    // The raw key is kept in multiKey for saving and re-attaching. Only the
                    // cleaned text is shown. Because key and showKey then differ, onSearch marks
                    // this as a voice search.
                    String showKey = SpeechEvents.clearWord(key);
                    mSearchText.setText(showKey);
                    mSearchText.setSelection(showKey.length());

                    multiKey = key;

                    onSearch(key, showKey, true, !recreate);
                }
            }
        }
    }

    private void setControlListener() {
        ButtonClickListener listener = new ButtonClickListener();
        mClearBtn.setOnClickListener(listener);
        findViewById(R.id.search_back_btn).setOnClickListener(listener);
        findViewById(R.id.search_enter_btn).setOnClickListener(listener);

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search action and the Enter key both submit. The event is consumed even when
                // a voice search blocks resubmitting.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!voiceSearching) {
                        String str = mSearchText.getText().toString();
                        onSearch(str, str, true, true);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
        mSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any hardware key press counts as typing, so voice mode ends and the enter button
                // works again. Returning false lets the EditText still handle the key.
                voiceSearching = false;

                // Deleting the last character returns to the home view.
                if (mSearchText.getText().toString().isEmpty()) {
                    showSubView(SearchViewPresenterBase.SubViewType.HomeView);
                }
                return false;
            }
        });

        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mSearchText.setCursorVisible(hasFocus);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the multi key survives recreation.
        if (multiKey != null) {
            outState.putString("multikey", multiKey);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (SearchViewPresenterBase presenter : presenterList) {
            presenter.onPause();
        }
    }

    /**
     * An empty key returns at once and leaves the text and view unchanged. Otherwise the shown
     * text is written first, so the offline error still shows what was searched.
     */
    private void onSearch(String key, String showKey, boolean userAction, boolean doSearch) {
        if (!TextUtils.isEmpty(key)) {
            mSearchText.setText(showKey);
            mSearchText.setSelection(showKey.length());
        } else {
            return;
        }
        if (!NetStatus.checkIsConnected(this)) {
            loadingView.showNetErrorView(true);
        } else {
            // a shown text that differs from the key means the search came from voice input
            voiceSearching = key.compareTo(showKey) != 0;
            // Whitespace only, e.g. a typed "  " with key equal to showKey, gives trim length 0
            // and voiceSearching false, so the recommend view opens instead of a search.
            if (key.trim().length() > 0 || voiceSearching) {
                loadingView.hide();
                loadingView.showLoadingView();

                // With doSearch false the loading view still shows and the search is still
                // reported, but no presenter is asked to search.
                if (doSearch) {
                    for (SearchViewPresenterBase presenter : presenterList) {
                        presenter.onSearching(key, showKey, userAction);
                    }
                }

                ReportHelper.reportSearchConetnt(key);
            } else {
                showSubView(SearchViewPresenterBase.SubViewType.RecommendView);
            }
        }
    }

    private void showSubView(SearchViewPresenterBase.SubViewType type) {
        // Only a switch to ResultView keeps the loading or error overlay.
        if (type != SearchViewPresenterBase.SubViewType.ResultView) {
            loadingView.hide();
        }

        curShowView = type;

        for (SearchViewPresenterBase presenter : presenterList) {
            // Exactly the presenters whose type matches become visible. The others are hidden.
            presenter.setVisible(presenter.getType() == type);
        }

        // The clear button shows only when there is text and the home view is not shown.
        mClearBtn.setVisibility(mSearchText.getText().length() <= 0 || type == SearchViewPresenterBase.SubViewType.HomeView ?
                View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onSearchCallback(String key, String showKey, boolean user) {
        onSearch(key, showKey, user, true);
    }

    @Override
    public void onSearchResultCallback(int result) {
        VoiceControlManagerProxy proxy = null;

        switch (result) {
            case 0:
                loadingView.hide();
                break;
            case 1:
                loadingView.hide();
                KeyboardUtil.hideKeyboard(this);
                // shouldInform is cleared as soon as it is used, so only the first result of a
                // multi launch builds a notice.
                if (shouldInform) {
                    proxy = new VoiceControlManagerProxy(VoiceControlManagerProxy.WANT.inform,
                            "已找到相关资源，请您在手机上查看");
                    shouldInform = false;
                }

                showSubView(SearchViewPresenterBase.SubViewType.ResultView);
                break;
            case 2:
                loadingView.hide();
                KeyboardUtil.hideKeyboard(this);

                if (shouldInform) {
                    proxy = new VoiceControlManagerProxy(VoiceControlManagerProxy.WANT.inform,
                            "暂未收录相关资源");
                    shouldInform = false;
                }

                showSubView(SearchViewPresenterBase.SubViewType.RecommendView);
                break;
            case 3:
                loadingView.showNetErrorView(true);
                break;
        }

        // The notice is sent only while the current search is a voice search. If the user has
        // typed since then, the notice is dropped.
        if (proxy != null && voiceSearching) {
            ControllerManager.instance.sendVoiceInfo(proxy.toJson());
        }
    }

    @Override
    public void onSubViewAttached(SearchViewPresenterBase presenter) {
        // When the home or result presenter attaches after a multi-key launch, it gets the multi
        // search directly. The recommend presenter never does.
        if ((presenter == presenterHome || presenter == presenterResult) && !TextUtils.isEmpty(multiKey)) {
            String showKey = SpeechEvents.clearWord(multiKey);
            presenter.onSearching(multiKey, showKey, true);
        }
    }

    @Override
    public void onSubViewDetached(SearchViewPresenterBase presenter) {

    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // Back from results or recommendations clears the query and returns home. Back on the home
        // view closes the screen.
        if (curShowView != SearchViewPresenterBase.SubViewType.HomeView) {
            onClearText();
        } else {
            finish();
        }
    }

    private void onClearText() {
        // Resets voice mode so the next typed query can be submitted through the enter button or
        // keyboard.
        voiceSearching = false;
        KeyboardUtil.hideKeyboard(this);
        mSearchText.setText("");

        showSubView(SearchViewPresenterBase.SubViewType.HomeView);
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.search_back_btn:
                    onBack();
                    break;
                case R.id.search_clear_btn:
                    onClearText();
                    break;
                case R.id.search_enter_btn:
                    // Blocked during a voice search, the same as the keyboard action.
                    if (!voiceSearching) {
                        String str = mSearchText.getText().toString();
                        onSearch(str, str, true, true);
                    }
                    break;
            }
        }
    }
}
