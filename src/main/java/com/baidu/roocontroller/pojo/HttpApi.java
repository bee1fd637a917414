/*
 * One constant: the HTTP API base URL, which ends in a slash.
 */
package com.baidu.roocontroller.pojo;

public class HttpApi {
    public static final String Home = "https://api.example/api/";
}
