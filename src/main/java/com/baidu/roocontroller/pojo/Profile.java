package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

/**
 * id defaults to -1. updateTo and totalColunt have no default and stay null when absent.
 */
public class Profile{
    @c(a = "id")              public int id	          = -1;
    @c(a = "title")	          public String title       = "";
    @c(a = "img_md5")         public String imgMD5      = "";
    @c(a = "epinum")          public String updateTo;
    @c(a = "totalcount")      public String totalColunt;
}
