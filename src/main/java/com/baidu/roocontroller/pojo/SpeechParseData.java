/*
 * Gson-mapped speech parsing response holding an array of generic results plus an error number,
 * message and status.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

public class SpeechParseData<T> {
    @SerializedName("result")
    public T[] result;

    @SerializedName("errno")
    public int errno;

    @SerializedName("errmsg")
    public String errmsg;

    @SerializedName("status")
    public String status;
}
