/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.baidu.roocontroller;

public final class Manifest {
    public static final class permission {
        public static final String roocontroller = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.roocontroller";
    }
}
