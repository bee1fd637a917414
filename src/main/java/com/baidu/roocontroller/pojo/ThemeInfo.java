/*
 * Gson-mapped theme page: a name, an introduction, one banner entry and a list of Profile items.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThemeInfo {
    @SerializedName("name")          public String          themeName  = "";
    @SerializedName("introduction")  public String          intro      = "";
    /**
     * No default, so the banner is null when the key is absent.
     */
    @SerializedName("banner")        public ImageBannerInfo.InfoItem banner;
    @SerializedName("list")          public List<Profile>   sourceList = new CopyOnWriteArrayList<>();
}
