/*
 * Carries one version string in a public, non-final field set by the constructor.
 */
package com.baidu.roocore.event;

public class TvVersionEvent {

    public String tvVersion;

    public TvVersionEvent(String tvVersion) {
        this.tvVersion = tvVersion;
    }

}
