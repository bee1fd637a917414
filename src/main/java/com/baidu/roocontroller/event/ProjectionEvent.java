/*
 * Holds one result string in a public field set by the constructor.
 */
package com.baidu.roocontroller.event;

public class ProjectionEvent {

    public String result;

    public ProjectionEvent(String result) {
        this.result = result;
    }
}
