/*
 * Generic response envelope: error number, message, and a payload of type T under the data key.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

public class Data<T>{
    @SerializedName("errno") public int errno;
    @SerializedName("msg")   public String msg;
    @SerializedName("data")  public T t;
}
