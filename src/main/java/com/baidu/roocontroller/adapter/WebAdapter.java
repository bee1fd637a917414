/*
 * Builds the shortcut grid, keyed by drawable resource id. Three fixed entries come first,
 * followed by entries named in a cached remote config and mapped through siteMap. Each id looks up
 * its label, URL and report name in parallel maps. A click on an http(s) URL opens it in
 * WebActivity; any other URL is sent as an ACTION_VIEW intent for whatever activity handles its
 * scheme.
 */
package com.baidu.roocontroller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.LockScreenActivity;
import com.baidu.roocontroller.activity.WebActivity;
import com.baidu.roocontroller.pojo.WebSites;
import com.baidu.roocontroller.utils.CachedConfig;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.VersionHelper;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WebAdapter extends RecyclerView.Adapter<WebAdapter.WebViewHolder> {
    private Activity context;
    /**
     * Static, so it is shared by every instance; it is set on each click and never cleared here.
     */
    public static boolean clickState = false;

    /**
     * The fixed entries, in display order: play record, local video, cloud drive.
     */
    private final List<Integer> dataPosition = new LinkedList<Integer>() {{
        add(R.mipmap.ic_play_record);
        add(R.mipmap.ic_local_video);
        add(R.mipmap.ic_baiduyun);
    }};

    public WebAdapter(Activity context) {
        this.context = context;
        // The config key includes the app version, so each app version uses its own cached entry.
        String config = "http://update.example/bin/phoenix.fcgi?product_name=Roocontrol&app_os=Android&sign_algorithm=rsa&type=auto&comp_names=entrance&comp_versions=1" +
                ".0.0&product_version=" + VersionHelper.getAppVersion();
        // The default is an empty list, so with nothing cached only the three fixed entries
        // appear.
        CachedConfig.INSTANCE.setDefault(config, "{\n" +
                "\t\"weblist\":[]\n" +
                "}");
        // siteMap is declared below, but every field initializer runs before the constructor body,
        // so it is filled when parseConfig reads it.
        String json = CachedConfig.INSTANCE.getValue(config);
        parseConfig(json);
    }

    void parseConfig(String json) {
        WebSites sites;
        try {
            // Malformed JSON makes the method return early, leaving only the fixed entries.
            sites = GsonIns.INS.getGson().fromJson(json, new TypeToken<WebSites>() {
            }.getType());
        } catch (Exception e) {
            return;
        }
        if (sites != null && sites.all != null) {
            for (WebSites.WebItem item : sites.all) {
                if (item != null) {
                    // Names not in siteMap are skipped; a name that appears twice adds two
                    // entries.
                    Integer integer = siteMap.get(item.name);
                    if (integer != null)
                        dataPosition.add(integer);
                }
            }
        }
    }

    private final Map<String, Integer> siteMap = new HashMap<String, Integer>() {
        {
            put("youku", R.mipmap.ic_yk);
            put("iqiyi", R.mipmap.ic_iqiyi);
            put("xiaoheju", R.mipmap.ic_xhj);
        }
    };

    /**
     * Each id that dataPosition can hold, whether fixed or from siteMap, has an entry in this map,
     * in urls and in reportNames.
     */
    private final Map<Integer, Integer> webData = new HashMap<Integer, Integer>() {
        {
            put(R.mipmap.ic_play_record, R.string.text_play_record);
            put(R.mipmap.ic_baiduyun, R.string.text_icon_baiducloud);
            put(R.mipmap.ic_local_video, R.string.text_tab_local);
            put(R.mipmap.ic_yk, R.string.text_icon_youku);
            put(R.mipmap.ic_iqiyi, R.string.text_icon_iqiyi);
            put(R.mipmap.ic_xhj, R.string.text_heju);
        }
    };
    private final Map<Integer, String> urls = new HashMap<Integer, String>() {
        {
            put(R.mipmap.ic_play_record, "roohistory://");
            put(R.mipmap.ic_local_video, "roolocal://");
            put(R.mipmap.ic_baiduyun, "https://pan.baidu.com/wap/home");
            put(R.mipmap.ic_iqiyi, "http://m.iqiyi.com");
            put(R.mipmap.ic_yk, "http://www.youku.com");
            put(R.mipmap.ic_xhj, "http://m.xiaoheju.com");
        }
    };

    private final Map<Integer, String> reportNames = new HashMap<Integer, String>() {
        {
            put(R.mipmap.ic_play_record, "record");
            put(R.mipmap.ic_local_video, "local");
            put(R.mipmap.ic_baiduyun, "my_baiducloud");
            put(R.mipmap.ic_iqiyi, "iqiyi");
            put(R.mipmap.ic_yk, "youku");
            put(R.mipmap.ic_xhj, "xiaoheju");
        }
    };

    @Override
    public WebViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WebViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.web_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WebViewHolder holder, int position) {
        final int keyPositionValue = dataPosition.get(position);
        if (holder.webImage != null) {
            holder.webImage.setImageResource(keyPositionValue);
        }
        if (holder.webName != null) {
            holder.webName.setText(webData.get(keyPositionValue));
        }
        holder.webContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the lock-screen background path and marks a click before leaving the
                // page.
                LockScreenActivity.setBackgroundImgPath("");
                clickState = true;
                ReportHelper.reportShortcutFunctionClick(reportNames.get(keyPositionValue));
                String url = urls.get(keyPositionValue);
                if (url.startsWith("http")) {
                    // Passes the controller connection and TV helper states as they are at click
                    // time.
                    WebActivity.startActivity(context, urls.get(keyPositionValue), ControllerManager.instance.isConnect(), RooTVHelper.instance.isAlive());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataPosition.size();
    }

    class WebViewHolder extends RecyclerView.ViewHolder {
        ImageView webImage;
        TextView webName;
        LinearLayout webContainer;

        WebViewHolder(View itemView) {
            super(itemView);

            webImage = (ImageView) itemView.findViewById(R.id.web_img);
            webName = (TextView) itemView.findViewById(R.id.web_text);
            // The click listener is set on this container, not on the whole item view.
            webContainer = (LinearLayout) itemView.findViewById(R.id.web_container);
        }
    }
}
