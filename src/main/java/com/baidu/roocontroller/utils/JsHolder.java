package com.baidu.roocontroller.utils;

import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocore.utils.HttpClient;
import com.baidu.roocore.utils.ThreadManager;
import com.baidu.roocore.utils.VersionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * The scripts injected into web pages ("yunjs" for Baidu Yun, "netjs" for other sites). The main
 * process refreshes them from the update server into files, which the web process reads; no copies
 * are bundled, so before the first refresh a page gets an empty script.
 */
public enum JsHolder {
    INSTANCE;

    private static final String[] NAMES = {"yunjs", "netjs"};
    private static final String URL = "https://update.example/bin/phoenix.fcgi?product_name=Roocontrol&app_os=Android"
            + "&sign_algorithm=rsa&type=auto&comp_versions=1.0.0&comp_names=";

    public interface Callback {
        void onLoaded();
    }

    public void loadjs(final Callback callback) {
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                for (String name : NAMES) {
                    Response response = HttpClient.instance.get(URL + name + "&product_version="
                            + VersionHelper.getAppVersion());
                    if (response == null) {
                        continue;
                    }
                    try {
                        if (response.isSuccessful()) {
                            String js = response.body().string();
                            if (!js.isEmpty()) {
                                write(cacheFile(name), js);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        response.close();
                    }
                }
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        });
    }

    public String getJs(String name) {
        try {
            File file = cacheFile(name);
            return file.exists() ? read(new FileInputStream(file)) : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static File cacheFile(String name) {
        return new File(RooControllerApp.getAppContext().getFilesDir(), name + ".js");
    }

    private static void write(File file, String js) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(js.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        tmp.renameTo(file);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
