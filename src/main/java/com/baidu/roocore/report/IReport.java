/*
 * Receives analytics events as an event id and value, optionally with extra string key-value
 * attributes.
 */
package com.baidu.roocore.report;

import java.util.Map;

public interface IReport {

    void report(String eventId, String eventValue);

    void report(String eventId, String eventValue, Map<String, String> map);
}
