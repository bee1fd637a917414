/*
 * Holds a quality description, URL and MIME type, set once in the constructor.
 */
package com.baidu.roocore.projector;

public class QualityInfo {

    private String desc;
    private String url;
    private String mimetype;

    public QualityInfo(String desc, String url, String mimetype) {
        this.desc = desc;
        this.url = url;
        this.mimetype = mimetype;
    }
}
