/*
 * Process-wide holder for the most recent page-open path, which reads Other until rememberLast
 * overwrites it.
 */
package com.baidu.roocontroller.utils;

import com.baidu.roocontroller.pojo.PageOpenPath;

public enum PathRecorder {
    INSTANCE;
    PageOpenPath last = PageOpenPath.Other;

    public void rememberLast(PageOpenPath last){
        this.last =last;
    }
    public PageOpenPath getLast(){
        return last;
    }
}
