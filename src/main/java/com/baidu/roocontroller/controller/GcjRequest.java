/*
 * Gives DsjRequest its teleplay query: start, end, action more or flush, count and region=cn;
 * requesting, parsing and caching are inherited.
 */
package com.baidu.roocontroller.controller;

/**
 *
 * 国产剧
 *
 */
class GcjRequest extends DsjRequest{

    @Override
    protected String getUrl(String start, String end, int count, boolean isFetch) {
        return SERVER +
                "start=" +
                start +
                "&end=" +
                end +
                "&action=" +
                (isFetch ? "more" : "flush") +
                "&count=" + count +
                "&region=cn";
    }
}
