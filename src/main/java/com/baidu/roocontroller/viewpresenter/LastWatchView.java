/*
 * Shows a one-time reminder naming the last video watched and reopens it on tap. On inflation it
 * reads the stored last-watch id and clears it at once, so each stored id shows at most once. It
 * then scans the history entries for that id; on the first match it sets the text, wires the open
 * and close actions and makes itself visible. With no id, no history or no match the view is left
 * unchanged.
 */
package com.baidu.roocontroller.viewpresenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.utils.HistoryUtil;

import java.util.HashMap;
import java.util.List;

public class LastWatchView extends LinearLayout {
    public LastWatchView(@NonNull Context context) {
        super(context);
    }

    public LastWatchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LastWatchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViewContent();
    }

    private void initViewContent() {
        String lastWatchId = AppConfig.INSTANCE.getValue(AppConfig.Type.LastWatchID, "");
        // Retrieve and consume
        AppConfig.INSTANCE.setString(AppConfig.Type.LastWatchID, "");
        if (TextUtils.isEmpty(lastWatchId)) {
            return;
        }

        List<String> list = HistoryUtil.INSTANCE.getHistories();
        if (list == null) {
            return;
        }
        for (String token : list) {
            HashMap<String, String> map = HistoryUtil.parse(token);
            final String id = map.get("id");
            // Requires an exact string match with the stored id.
            if (TextUtils.isEmpty(id) || id.compareTo(lastWatchId) != 0) {
                continue;
            }

            final String title = map.get("title");
            // The episode is stored zero-based under "video" plus the id, with -1 meaning none:
            // "-1" shows the title text alone, while "2" adds the suffix for episode 3.
            final String originalEpisode = AppConfig.INSTANCE.getValue("video" + lastWatchId, "-1");
            String episode = Integer.toString(Integer.parseInt(originalEpisode) + 1);
            String result = "\u89c2\u770b\u5230\"" + title + "\"";
            String addOn = "\u7b2c" + episode + "\u96c6";

            TextView tv = (TextView) findViewById(R.id.last_watch_content);
            tv.setText(originalEpisode.compareTo("-1") == 0 ? result : result + addOn);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail page for the matched id, tagged with the Record path.
                    VideoDetailActivity.startActivityWithHistoryId(getContext(), id, PageOpenPath.Record);
                }
            });

            findViewById(R.id.last_watch_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing only hides the view; the stored id was already cleared.
                    LastWatchView.this.setVisibility(GONE);
                }
            });
            LastWatchView.this.setVisibility(VISIBLE);
            // Only the first matching history entry is used.
            break;
        }
    }
}
