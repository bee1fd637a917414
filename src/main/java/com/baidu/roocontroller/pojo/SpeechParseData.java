package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

/**
 * Gson maps each field to the JSON key named in its annotation.
 */
public class SpeechParseData<T> {
    @c(a = "result")
    public T[] result;

    @c(a = "errno")
    public int errno;

    @c(a = "errmsg")
    public String errmsg;

    @c(a = "status")
    public String status;
}
