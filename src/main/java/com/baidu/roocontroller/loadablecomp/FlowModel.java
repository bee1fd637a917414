/*
 * Caches condition lists for the whole process, keyed by request path and filled from resourceinfo
 * responses. request answers from dataMap when it can. Otherwise refresh starts a Requester unless
 * one for that path is already pending, and queues the callback. FlowModelCallback parses the
 * reply, stores the list, notifies every queued callback for that path, then drops them. init
 * prefetches the three known paths with null callbacks.
 */
package com.baidu.roocontroller.loadablecomp;

import com.baidu.roocontroller.pojo.Condition;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocontroller.utils.ParamRule;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public enum FlowModel {
    INSTANCE;
    /**
     * Parsed condition lists by path. Entries are only ever added here.
     */
    private ConcurrentHashMap<String, List<String>> dataMap = new ConcurrentHashMap<>();
    /**
     * Requests in flight, so a second refresh for the same path joins the first instead of
     * starting another.
     */
    private ConcurrentHashMap<String, Requester> requests = new ConcurrentHashMap<>();
    /**
     * Waiting callbacks per path. The null entries that init adds are kept here and skipped when
     * results are delivered.
     */
    private ConcurrentHashMap<String, List<Callback>> callbacks = new ConcurrentHashMap<>();

    interface Callback {
        void onSuccess(List<String> data);

        void onFailure();
    }

    private final String[] paths =
            {"resourceinfo?scene=category_list&version=2.6",
                    "resourceinfo?scene=filter_conditions&version=2.6&category=tv",
                    "resourceinfo?scene=filter_conditions&version=2.6&category=movie"};

    public void init() {
        for (String path : paths) {
            refresh(path, null);
        }
    }

    /**
     * A cached list is delivered at once on the caller's thread. A null callback gets nothing.
     */
    void request(String path, Callback callback) {
        List<String> data = dataMap.get(path);
        if (data != null) {
            if (callback != null) {
                callback.onSuccess(data);
            }
        } else {
            refresh(path, callback);
        }
    }

    void refresh(String path, Callback callback) {
        if (requests.get(path) == null) {
            Requester requester = new Requester(new FlowModelCallback(path));
            requester.workWithPath(path);
            requests.put(path, requester);
        }
        // The callback is queued even when a request is already running, so every caller waiting
        // on that path is notified.
        insertCallback(path, callback);
    }

    private void insertCallback(String path, Callback callback) {
        List<Callback> target = callbacks.get(path);
        if (target == null) {
            target = new LinkedList<>();
        }
        target.add(callback);
        callbacks.put(path, target);
    }


    private class FlowModelCallback implements Requester.NetCallback {
        private final String type;//标识向哪个地址发起了请求

        private FlowModelCallback(String type) {
            this.type = type;
        }

        private void notifyResult(boolean result, List<String> data) {
            List<Callback> target = callbacks.get(type);
            if (target != null) {
                for (Callback callback : target) {
                    if (callback != null) {
                        if (result) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFailure();
                        }
                    }
                }
            }
            // Both maps are cleared for this path after notifying, on success or failure, so the
            // next refresh starts a new request.
            requests.remove(type);
            callbacks.remove(type);
        }

        @Override
        public void arriveCallback(String result) {
            try {
                Data<Condition> filterData = GsonIns.INS.getGson().fromJson(result,
                        new TypeToken<Data<Condition>>() {
                        }.getType());
                int errno = filterData.errno;
                if (filterData.errno == 0) {
                    List<String> all = new LinkedList<>();
                    // Regions come first: 全部 becomes hottest, 其它 is dropped, and every other
                    // region is kept and recorded with usage region.
                    for (String region : filterData.t.regionList) {
                        switch (region) {
                            case "全部":
                                all.add("hottest");
                                break;
                            case "其它":
                                break;
                            default:
                                ParamRule.INSTANCE.recordUsage(region, "region");
                                all.add(region);
                                break;
                        }
                    }
                    // Types follow, skipping 全部 and 其它, each recorded with usage type. The
                    // category list is then appended as it is.
                    for (String type : filterData.t.typeList) {
                        if (!type.equals("全部") && !type.equals("其它")) {
                            ParamRule.INSTANCE.recordUsage(type, "type");
                            all.add(type);
                        }
                    }
                    all.addAll(filterData.t.categoryList);
                    // Here type is the field again, the request path, because the loop variable is
                    // out of scope. For the category_list path the first entry is dropped, so [x,
                    // a, b] becomes [a, b].
                    if (paths[0].compareTo(type) == 0) {
                        all = all.subList(1, all.size());
                    }
                    dataMap.put(type, all);
                    notifyResult(true, all);
                } else {
                    failCallback(errno);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse error is reported as -1 and, like a nonzero errno, calls onFailure on
                // every queued callback.
                failCallback(-1);
            }
        }


        @Override
        public void failCallback(int errno) {
            notifyResult(false, null);
        }
    }
}
