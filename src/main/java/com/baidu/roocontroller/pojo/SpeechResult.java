/*
 * Gson model for a speech-parse result made of three integer fields: domain, index and expression.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

public class SpeechResult {

    @SerializedName("domain")
    public int domain;
    @SerializedName("index")
    public int index;
    @SerializedName("expression")
    public int expression;
}
