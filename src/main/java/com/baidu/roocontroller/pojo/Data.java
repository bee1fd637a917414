package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

/**
 * Generic envelope: errno and msg carry the status, and t holds the payload of type T.
 */
public class Data<T>{
    @c(a = "errno") public int errno;
    @c(a = "msg")   public String msg;
    @c(a = "data")  public T t;
}
