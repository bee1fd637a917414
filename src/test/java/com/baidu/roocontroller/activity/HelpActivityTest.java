package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.roocontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    static boolean feedbackReported() {
        for (StatService.Record r : StatService.RECORDS) {
            if (r.kind.equals("event") && r.id.equals("feedback")) {
                return true;
            }
        }
        return false;
    }

    // Help from settings leads to the help page, AI help and the feedback form; an empty
    // feedback is refused, a written one is reported.
    @Test
    public void helpPagesAndFeedback() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity help = SubSettingActivityTest.open(setting, R.id.rl_setting_feedback);
        assertEquals(HelpActivity.class, help.getClass());

        Activity web = SubSettingActivityTest.open(help, R.id.help_connect);
        assertEquals(web.getString(R.string.help_web_title), ((TextView) web.findViewById(R.id.help_title)).getText());
        assertEquals("http://remote-help.example/?from=controlhelp_award",
                Shadows.shadowOf((WebView) web.findViewById(R.id.help_webview)).getLastLoadedUrl());

        assertEquals(HelpEntryAiActivity.class, SubSettingActivityTest.open(help, R.id.help_ai).getClass());
        Activity remote = Robolectric.buildActivity(TelecontrollerActivity.class).setup().get();
        assertEquals(HelpEntryAiActivity.class, SubSettingActivityTest.open(remote, R.id.entry_ai_help).getClass());

        Activity feedback = SubSettingActivityTest.open(help, R.id.help_feedback);
        StatService.RECORDS.clear();
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShareTest.toast());
        assertFalse(feedbackReported());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText(" 连不上电视 ");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("12345");
        feedback.findViewById(R.id.feedback_way_phone).performClick();
        feedback.findViewById(R.id.feedback_cat_other).performClick();
        feedback.findViewById(R.id.feedback_commit).performClick();
        StatService.Record sent = StatService.RECORDS.get(StatService.RECORDS.size() - 1);
        assertEquals("feedback", sent.id);
        assertEquals("12345**" + feedback.getString(R.string.feedback_way_phone) + "**"
                + feedback.getString(R.string.feedback_cat_other) + "**连不上电视", sent.label);
        assertTrue(feedback.findViewById(R.id.succeed_frame).getVisibility() == View.VISIBLE);
    }
}
