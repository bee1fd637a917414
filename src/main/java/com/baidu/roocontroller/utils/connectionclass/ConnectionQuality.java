/*
 * Lists connection quality levels from POOR up to EXCELLENT, with UNKNOWN declared last.
 */
package com.baidu.roocontroller.utils.connectionclass;

public enum ConnectionQuality {

    /**
     * 差
     */
    POOR,

    /**
     * 一般
     */
    MODERATE,

    /**
     * 好
     */
    GOOD,

    /**
     * 优秀
     */
    EXCELLENT,

    /**
     * 未知
     */
    UNKNOWN;
}
