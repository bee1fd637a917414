/*
 * Gson-mapped notification payload. No field has an initializer, so any absent key leaves null.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

public class NotificationData {
    @SerializedName("type")      public String type;
    @SerializedName("id")        public String id;
    @SerializedName("url")       public String url;
    @SerializedName("page")      public String page;
    @SerializedName("videotype") public String videoType;
}
