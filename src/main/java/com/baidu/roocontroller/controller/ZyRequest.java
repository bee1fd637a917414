/*
 * Sends DsjRequest queries to the variety-show endpoint in URL instead of SERVER, adding
 * region=cn, so replies are parsed into DsjVideo.Videos like teleplays.
 */
package com.baidu.roocontroller.controller;

/**
 *
 * 综艺
 *
 */
class ZyRequest extends DsjRequest {
    private static final String URL = "https://videoapi.example/api/varietyshow?version=2.3&";

    @Override
    protected String getUrl(String start, String end, int count, boolean isFetch) {
        return URL +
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
