package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThemeInfo {
    @c(a = "name")          public String          themeName  = "";
    @c(a = "introduction")  public String          intro      = "";
    /**
     * banner has no default, so it may be null. The name, intro and list never start null.
     */
    @c(a = "banner")        public ImageBannerInfo.InfoItem banner;
    @c(a = "list")          public List<Profile>   sourceList = new CopyOnWriteArrayList<>();
}
