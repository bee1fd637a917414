/*
 * Implements the IReport interface by passing both report forms, with and without a key-value map,
 * unchanged to the static ReportHelper methods.
 */
package com.baidu.roocontroller.utils.report;

import com.baidu.roocore.report.IReport;

import java.util.Map;

public class ReportProxy implements IReport {

    @Override
    public void report(String clsName, String logId) {
        ReportHelper.report(clsName, logId);
    }

    @Override
    public void report(String clsName, String logId, Map<String, String> kv) {
        ReportHelper.report(clsName, logId, kv);
    }
}
