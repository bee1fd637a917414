/*
 * Asks the server which followed items have new episodes and hands back at most one that
 * NewContentUtil reports as new. getData stores the callback, joins the non-empty ids from
 * NewContentUtil with commas and requests them; with no ids it answers at once with an empty list
 * and sends nothing. onResponse parses the reply, picks items in server order and passes shownList
 * to the callback. The instance is its own HTTP callback, so each getData replaces the callback
 * later replies use.
 */
package com.baidu.roocontroller.viewpresenter;

import android.text.TextUtils;

import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.NewContentInfo;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocontroller.utils.NewContentUtil;
import com.baidu.roocore.utils.HttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class NewContentModel implements okhttp3.Callback {
    /**
     * Only ever appended to here, so repeated successful replies add to the same list handed to
     * the callback.
     */
    private ArrayList<NewContentInfo.InfoItem> shownList = new ArrayList<>();
    private Callback callback;

    public interface Callback {
        void onSuccess(List<NewContentInfo.InfoItem> list);

        void onFailure();
    }

    void getData(Callback callback) {
        this.callback = callback;
        List<String> list = NewContentUtil.get();
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String token : list) {
                if (TextUtils.isEmpty(token)) {
                    continue;
                }

                // Puts a comma before every kept id but the first: ids a, empty, b give "a,b".
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(token);
            }
        }

        if (sb.length() > 0) {
            HttpClient.instance.get("https://api.example" +
                    "/api/resourceinfo?scene=episodes_update&version=2.6&id_list=" + sb.toString(), this);
        }else{
            if (callback != null) {
                callback.onSuccess(new LinkedList<NewContentInfo.InfoItem>());
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.code() == 200) {
            try {
                Data<NewContentInfo.InfoList> data =
                        GsonIns.INS.getGson().fromJson(response.body().string(), new TypeToken<Data<NewContentInfo.InfoList>>() {
                        }.getType());
                if (data != null && 0 == data.errno && data.t != null && data.t.list != null) {
                    // Caps the picks at one item.
                    final int SHOW_COUNT = 1;
                    int size = data.t.list.size();
                    int count = 0;
                    for (int i = 0; i < size && count < SHOW_COUNT; i++) {
                        NewContentInfo.InfoItem item = data.t.list.get(i);
                        // Only items hasNew accepts for their id and episode number count toward
                        // the cap.
                        if (NewContentUtil.hasNew(item.id, item.epinum)) {
                            shownList.add(item);
                            count++;
                        }
                    }
                    // Called even when no item qualified, passing the list as it stands.
                    if (callback != null) {
                        callback.onSuccess(shownList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onFailure();
                }
            }
        } else {
            // A non-200 reply closes the body without calling back.
            response.body().close();
        }
    }
}
