/*
 * A single enum instance passes listener setup and both kinds of data request to one
 * GcMovieRequest, which it creates once and keeps.
 */
package com.baidu.roocontroller.controller;

public enum GcMovieVideoController {
    instance;
    private MovieRequest request= new GcMovieRequest();

    public void setListener(MovieRequest.DataChangeListener l){
        request.setListener(l);
    }

    public void fetchData(String start, String end, int count, boolean clear){
        // Locking on the enum constant makes fetchData and updateData wait for each other on the
        // shared request; setListener takes no lock.
        synchronized (GcMovieVideoController.instance) {
            request.fetchData(start, end, count, clear);
        }
    }

    public void updateData(String start, String end, int count){
        synchronized (GcMovieVideoController.instance) {
            request.updateData(start, end, count);
        }
    }
}
