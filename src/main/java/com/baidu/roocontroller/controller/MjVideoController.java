/*
 * A single enum instance passes listener setup and data requests to one MjRequest, which is held
 * as a DsjRequest and created once.
 */
package com.baidu.roocontroller.controller;

public enum MjVideoController {
    instance;
    private DsjRequest request= new MjRequest();

    public void setListener(DsjRequest.DataChangeListener l){
        request.setListener(l);
    }

    public void fetchData(String start, String end, int count, boolean clear){
        // Both request methods lock on the enum constant, so a fetch and an update never overlap
        // on the shared request; setListener does not lock.
        synchronized (MjVideoController.instance) {
            request.fetchData(start, end, count, clear);
        }
    }

    public void updateData(String start, String end, int count){
        synchronized (MjVideoController.instance) {
            request.updateData(start, end, count);
        }
    }
}
