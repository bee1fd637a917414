/*
 * A single enum instance passes listener setup and both kinds of data request to one GcjRequest,
 * which is held as a DsjRequest.
 */
package com.baidu.roocontroller.controller;

public enum GcjVideoController {
    instance;

    private DsjRequest request= new GcjRequest();

    public void setListener(DsjRequest.DataChangeListener l){
        request.setListener(l);
    }

    public void fetchData(String start, String end, int count, boolean clear){
        // Both request methods lock on the same enum constant, so a fetch and an update never run
        // on the request together; setListener does not lock.
        synchronized (GcjVideoController.instance) {
            request.fetchData(start, end, count, clear);
        }
    }

    public void updateData(String start, String end, int count){
        synchronized (GcjVideoController.instance) {
            request.updateData(start, end, count);
        }
    }
}
