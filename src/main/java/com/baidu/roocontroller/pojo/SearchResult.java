/*
 * Load outcome that adds whether results are appended.
 */
package com.baidu.roocontroller.pojo;

public class SearchResult extends Result{
    public SearchResult(boolean success, boolean getNew, boolean append) {
        super(success, getNew);
        this.append = append;
    }

    /**
     * This initializer runs after super() but before the constructor body, so the constructor's
     * value wins.
     */
    public boolean append = false;
}
