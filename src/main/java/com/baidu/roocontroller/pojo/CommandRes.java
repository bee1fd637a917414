/*
 * Gson-mapped command result: an integer intent, an integer target and a word.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

public class CommandRes{
    @SerializedName("intent")
    public int intent;
    @SerializedName("target")
    public int target;
    @SerializedName("word")
    public String word;
}
