// Stand-in for Baidu Mobstat's StatService (not served): records the events and page starts/ends it is given in RECORDS, sends nothing.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatService {

    public static class Record {
        /** "event", "eventStart", "eventEnd", "pageStart" or "pageEnd". */
        public final String kind;
        /** The event id, or the page's class name. */
        public final String id;
        public final String label;
        public final int count;
        public final Map<String, String> attributes;

        Record(String kind, String id, String label, int count, Map<String, String> attributes) {
            this.kind = kind;
            this.id = id;
            this.label = label;
            this.count = count;
            this.attributes = attributes;
        }
    }

    public static final List<Record> RECORDS = Collections.synchronizedList(new ArrayList<Record>());

    public static void onResume(Context context) {
        RECORDS.add(new Record("pageStart", context.getClass().getName(), null, 0, null));
    }

    public static void onPause(Context context) {
        RECORDS.add(new Record("pageEnd", context.getClass().getName(), null, 0, null));
    }

    public static void onEvent(Context context, String eventId, String label) {
        RECORDS.add(new Record("event", eventId, label, 1, null));
    }

    public static void onEvent(Context context, String eventId, String label, int count,
                               Map<String, String> attributes) {
        RECORDS.add(new Record("event", eventId, label, count, attributes));
    }

    public static void onEventStart(Context context, String eventId, String label) {
        RECORDS.add(new Record("eventStart", eventId, label, 0, null));
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        RECORDS.add(new Record("eventEnd", eventId, label, 0, null));
    }
}
