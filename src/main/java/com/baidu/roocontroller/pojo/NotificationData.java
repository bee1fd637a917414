package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

/**
 * Every field defaults to null, so callers must check each one before use.
 */
public class NotificationData {
    @c(a = "type")      public String type;
    @c(a = "id")        public String id;
    @c(a = "url")       public String url;
    @c(a = "page")      public String page;
    @c(a = "videotype") public String videoType;
}
