/*
 * Gives MovieRequest its query for the movie endpoint with region=cn added; requesting, parsing
 * and caching are all inherited.
 */
package com.baidu.roocontroller.controller;

/**
 *     获取国产电影信息
 */
class GcMovieRequest extends MovieRequest{
    @Override
    protected String getUrl(String start, String end, int count, boolean isFetch) {
        // For example, start "10", end "20", count 5 and a fetch give
        // ...movie?version=2.3&start=10&end=20&action=more&count=5&region=cn.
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
