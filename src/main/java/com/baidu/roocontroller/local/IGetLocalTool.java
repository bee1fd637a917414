package com.baidu.roocontroller.local;

import android.content.Context;

import java.util.List;

/**
 * 本地文件工具通用接口
 */

public interface IGetLocalTool<T> {
    /**
     * 获取本地文件
     */
    List<T> getResource(Context context);
}
