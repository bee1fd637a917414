/*
 * Gson model of a recognition response: status, error number and message, plus a list of
 * FullEntity results, each starting empty.
 */
package com.baidu.roocontroller.speech;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RooCommand {

    @SerializedName("status")
    public String status = "";

    @SerializedName("errno")
    public int errno = 0;

    @SerializedName("errmsg")
    public String errmsg = "";

    @SerializedName("result")
    public List<FullEntity> result = new CopyOnWriteArrayList<FullEntity>();
}
