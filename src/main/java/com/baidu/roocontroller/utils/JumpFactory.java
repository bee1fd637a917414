/*
 * Turns a string that is either a bare video id or a URL into a click action that opens the
 * matching screen. Bare ids and detail-page links open the video detail screen, special-topic
 * links open the theme screen, and any other URL opens the web screen. getJumper(context, info)
 * picks the branch and wraps the chosen action in an AppendedClickListener. The three-argument
 * overload attaches an extra action that runs before it on each click, and getPureOperation
 * returns the bare action for callers that have no view.
 */
package com.baidu.roocontroller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.roocontroller.activity.ThemeActivity;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.activity.WebActivity;
import com.baidu.roocore.rootv.RooTVHelper;

public enum JumpFactory {
    INSTANCE;

    public interface MainClickOperation {
        void operation();
    }

    public interface ExtraClickOperation {
        void moreOperation();
    }

    public MainClickOperation getPureOperation(final Context context, final String info) {
        AppendedClickListener listener = getJumper(context, info);
        // Returns null when info is null, so callers must check before calling operation().
        return listener == null ? null : listener.mainly;
    }

    public View.OnClickListener getJumper(final Context context, final String info, ExtraClickOperation more) {
        AppendedClickListener listener = getJumper(context, info);
        if (listener != null) {
            listener.setMore(more);
        }
        return listener;
    }

    /**
     * Returns true when the URL has neither marker that getJumper tests; for example
     * "...?subject=special_topic&a=1" gives false.
     */
    public boolean isOutLink(String url) {
        return !url.contains("subject=special_topic") && !url.contains("scene=detail_page");
    }

    public AppendedClickListener getJumper(final Context context, final String info) {
        if (info == null) {
            return null;
        }
        // Any text without "http" is taken as a video id, so "12345" opens the detail screen with
        // that id.
        if (!info.contains("http")) {
            return new AppendedClickListener(new MainClickOperation() {
                @Override
                public void operation() {
                    VideoDetailActivity.startActivity(context, info, PathRecorder.INSTANCE.getLast());
                }
            });
        } else {
            if (info.contains("subject=special_topic")) {
                // The intent is built once, when the listener is created, and the same intent is
                // started on every click.
                final Intent intent = new Intent(context, ThemeActivity.class);
                intent.putExtra("theme_url", info);
                return new AppendedClickListener(new MainClickOperation() {
                    @Override
                    public void operation() {
                        context.startActivity(intent);
                    }
                });
            } else {
                if (info.contains("scene=detail_page") && info.contains("id=")) {
                    // the video id is the value after the last '='
                    String[] strings = info.split("=");
                    // For "...?scene=detail_page&id=42" the split yields ["...?scene",
                    // "detail_page&id", "42"], so key is "42".
                    final String key = strings[strings.length - 1];
                    return new AppendedClickListener(new MainClickOperation() {
                        @Override
                        public void operation() {
                            VideoDetailActivity.startActivity(context, key , PathRecorder.INSTANCE.getLast());
                        }
                    });
                } else {
                    return new AppendedClickListener(new MainClickOperation() {
                        @Override
                        public void operation() {
                            // The context is cast to Activity here, so this branch needs an
                            // Activity context; the last argument passes whether the TV helper
                            // reports itself alive.
                            WebActivity.startActivity((Activity) context, info, false, RooTVHelper.instance.isAlive());
                        }
                    });
                }
            }
        }
    }

    /**
     * On each click, the optional extra action runs first and the main action runs second; either
     * one may be null and is then skipped.
     */
    public class AppendedClickListener implements View.OnClickListener {

        MainClickOperation mainly;
        ExtraClickOperation more;

        public AppendedClickListener(MainClickOperation operation) {
            this.mainly = operation;
        }

        void setMore(ExtraClickOperation extra) {
            this.more = extra;
        }

        @Override
        public void onClick(View view) {
            if (more != null) {
                more.moreOperation();
            }

            if (mainly != null) {
                mainly.operation();
            }
        }
    }

}
