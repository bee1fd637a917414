/*
 * Builds the same teleplay query as GcjRequest but without region; DsjRequest does the requesting,
 * parsing and caching.
 */
package com.baidu.roocontroller.controller;

/**
 *
 * 美剧
 *
 */
class MjRequest extends DsjRequest{
    @Override
    protected String getUrl(String start, String end, int count, boolean isFetch) {
        return SERVER +
                "start=" +
                start +
                "&end=" +
                end +
                "&action=" +
                (isFetch ? "more" : "flush") +
                "&count=" + count;
    }
}
