/*
 * Hosts the remote's progress page controls: a next-episode button, a title line and a spinner of
 * distinct choices. All actions go through the ControllerProgressPresenter looked up from the
 * Context. Tapping next episode asks the TV to advance, logs a click report and posts
 * PlayNextEpisodeViewChangeEvent so the progress bar shows its loading spinner. It then locks the
 * button until the presenter calls recoverNextEpisode. Choosing a spinner entry passes that string
 * to the presenter's projection and marks it as highlighted in the drop-down.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.rootv.RooTVHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Remote control progress page view
 */

public class ControllerProgressView extends ControllerBaseView {
    private ImageView nextEpisode;
    private Spinner spinnerDistinct;
    private MySpinnerAdapter spinnerAdapter;
    private TextView tvTitle;

    /**
     * Package-private so the presenter side can reach it; it is set once in the constructor and
     * never cleared.
     */
    ControllerProgressPresenter presenter;

    public ControllerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The key comes from getServiceName(), which returns a class-name constant, so calling it
        // from the constructor does not depend on subclass state.
        presenter = (ControllerProgressPresenter) context.getSystemService(getServiceName());
    }

    @Override
    String getServiceName() {
        return ControllerProgressPresenter.class.getName();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Widgets must be bound before setListener, since the listener setup dereferences
        // nextEpisode.
        findView();
        setListener();
    }

    // 绑定控件
    private void findView() {
        nextEpisode = (ImageView) findViewById(R.id.btn_next_episode);
        spinnerDistinct = (Spinner) findViewById(R.id.spinner_distinct);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void setListener() {
        nextEpisode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RooTVHelper.instance.playNextEpisode();
                ReportHelper.reportFunctionClick(13, ControllerProgressPresenter.class.getSimpleName());
                // ProgressBarPresenter handles this event and shows the rotating loading image in
                // place of the duration text.
                EventBus.getDefault().post(new ProgressBarPresenter.PlayNextEpisodeViewChangeEvent());
                // Disabling the button prevents repeated next-episode requests until
                // recoverNextEpisode re-enables it.
                nextEpisode.setImageResource(R.mipmap.ic_next_episode_disable);
                nextEpisode.setClickable(false);
                // The preparing title stays until recoverNextEpisode or setTvTitle puts back the
                // playing text.
                tvTitle.setText("准备播放...");
            }
        });
    }

    void recoverNextEpisode() {
        nextEpisode.setImageResource(R.mipmap.ic_next_episode_black);
        nextEpisode.setClickable(true);
        tvTitle.setText("正在播放");
    }

    void setTvTitle() {
        tvTitle.setText("正在播放");
    }

    void setNextEpisodeVisible(boolean isVisible) {
        if (isVisible) {
            nextEpisode.setVisibility(VISIBLE);
        } else {
            nextEpisode.setVisibility(GONE);
        }
    }

    void setSpinnerDistinctVisible(boolean isVisible) {
        if (isVisible) {
            spinnerDistinct.setVisibility(VISIBLE);
        } else {
            spinnerDistinct.setVisibility(GONE);
        }
    }

    boolean isNextVisible() {
        return nextEpisode.getVisibility() == VISIBLE;
    }

    boolean isSpinnerDistinctVisible() {
        // Also requires an adapter, so this stays false until updateSpinnerDistinct has run at
        // least once, even if the spinner is shown.
        return spinnerDistinct.getVisibility() == VISIBLE && spinnerAdapter != null;
    }

    void updateSpinnerDistinct(final List<String> showDistinctList) {
        // A fresh adapter and listener are built on every call, so highlight state from an earlier
        // list is discarded.
        spinnerAdapter = new MySpinnerAdapter(getContext(),
                R.layout.distinct_spinner_layout, showDistinctList);
        spinnerAdapter.setDropDownViewResource(R.layout.distinct_spinner_list_item);
        spinnerDistinct.setAdapter(spinnerAdapter);
        spinnerDistinct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the pick before projecting, so the next drop-down render highlights the
                // chosen row.
                spinnerAdapter.setSelectedItem(position);
                // Indexes the list captured by this call; the adapter was built from the same
                // list, so the positions match.
                presenter.projection(showDistinctList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // unused
            }
        });
    }

    private class MySpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Row index drawn as activated in the drop-down; the first row is highlighted until a
         * selection is made.
         */
        int defPos = 0;

        MySpinnerAdapter(@NonNull Context context, @LayoutRes int resource,
                         @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        void setSelectedItem(int position) {
            defPos = position;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            // Only the row whose position equals defPos is activated, and every other row is
            // cleared; this matters because convertView rows are recycled.
            view.setActivated(position == defPos);
            return view;
        }
    }
}
