/*
 * Builds a filter query from category, region, type and year, and hands it to a FullConditioner
 * whenever a choice changes. initParam reads the first three from an Intent and emits the first
 * query. onLoad passes a path to a Requester created with this presenter as its NetCallback, and
 * arriveCallback gives the parsed region and type lists to MultiConditionView. Clicks in that view
 * come back through changeTo, which updates one field and re-emits the string, with yearRange
 * turning the year label into begin and end bounds.
 */
package com.baidu.roocontroller.filterlogic;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.roocontroller.loadablecomp.Requester;
import com.baidu.roocontroller.pojo.Condition;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.utils.GsonIns;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import mortar.ViewPresenter;

public class MultiConditionPresenter extends ViewPresenter<MultiConditionView> implements Requester.NetCallback {
    Requester requester = new Requester(this);

    /**
     * Keys must equal the year labels MultiConditionView shows, because changeTo stores the
     * clicked label and each query looks it up here. "全部" adds no bounds at all.
     */
    Map<String, String> yearRange = new HashMap<String, String>() {{
        put("2018", "&begin=2018&end=2018");
        put("2017", "&begin=2017&end=2017");
        put("2016", "&begin=2016&end=2016");
        put("2015", "&begin=2015&end=2015");
        put("2010-2014", "&begin=2010&end=2014");
        put("2000-2009", "&begin=2000&end=2009");
        put("1999及更早", "&begin=1000&end=1999");
        put("全部", "");
    }};

    public interface FullConditioner {
        void onFullConditon(String condition);
    }


    FullConditioner listener;
    /**
     * category is set only by initParam; region, type and year change through changeTo.
     */
    String type, region, category, year;

    /**
     * Resets year to "全部", requests the condition lists, then pushes the first query, so listener
     * must already be set. For example, type "a", region "b" and category "c" give
     * "&category=c&region=b&type=a".
     */
    public String initParam(Intent intent) {
        type = intent.getStringExtra("type");
        region = intent.getStringExtra("region");
        category = intent.getStringExtra("category");
        year = "全部";
        String full = "&category=" + category + "&region=" + region + "&type=" + type + yearRange.get(year);
        listener.onFullConditon(full);
        return category;
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Asked once the view is taken, so the reply finds it.
        requester.workWithPath("resourceinfo?scene=filter_conditions&version=2.6&category=" + category);
    }

    public MultiConditionPresenter(FullConditioner listener) {
        this.listener = listener;

    }

    /**
     * An unknown which value changes no field but still re-emits the query. Example: after
     * initParam with c, b and a, changeTo("year", "2016") emits
     * "&category=c&region=b&type=a&begin=2016&end=2016".
     */
    void changeTo(String which, String value) {
        String full;

        switch (which) {
            case "region":
                region = value;
                break;
            case "type":
                type = value;
                break;
            case "year":
                year = value;
                break;
        }

        full = "&category=" + category + "&region=" + region + "&type=" + type + yearRange.get(year);
        listener.onFullConditon(full);

    }

    public void getConditons() {
    }


    @Override
    public void arriveCallback(String json) {
        try {
            // The anonymous TypeToken subclass keeps the Condition type argument, which Gson needs
            // in order to fill d.t with the right type.
            Data<Condition> d = GsonIns.INS.getGson().fromJson(json, new TypeToken<Data<Condition>>() {
            }.getType());
            int ret = d.errno;
            // Only errno 0 reaches the view. It passes the current region and type so the matching
            // buttons start checked. Parse exceptions are printed and go no further.
            if (d.errno == 0) {
                getView().setCondition(d.t.regionList, d.t.typeList, region, type);
            } else {
                failCallback(ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failCallback(int error) {

    }
}
