package com.baidu.roocontroller.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocore.utils.ThreadManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class NetTestActivity extends SIBaseActivity {

    private EditText chIp1, chIp2, chIp3, chIp4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorMainTitle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nettest);


        chIp1 = (EditText)findViewById(R.id.ip1);
        chIp2 = (EditText)findViewById(R.id.ip2);
        chIp3 = (EditText)findViewById(R.id.ip3);
        chIp4 = (EditText)findViewById(R.id.ip4);
    }

    public void onClick(View v){
        String ip1 = chIp1.getText().toString();
        String ip2 = chIp2.getText().toString();
        String ip3 = chIp3.getText().toString();
        String ip4 = chIp4.getText().toString();

        // All four fields must be non-empty; otherwise a toast asks for the address and no ping is
        // started.
        if(ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty()){
            Toast.makeText(this,"请填充ip", Toast.LENGTH_SHORT).show();
            return;
        }

        String ipTotalTemp = new String();
        ipTotalTemp += ip1;
        ipTotalTemp += ".";
        ipTotalTemp += ip2;
        ipTotalTemp += ".";
        ipTotalTemp += ip3;
        ipTotalTemp += ".";
        ipTotalTemp += ip4;

        // The joined address is copied into a final local so the anonymous Runnable can read it.
        final String aa = ipTotalTemp;

        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                String ipTotal = new String();
                if(ping(aa)){
                    ipTotal = "通过";
                }
                else {
                    ipTotal = "不通过";
                }

                ToastHelper.showToast(new ToastHelper.ToastBuilder(NetTestActivity.this).text(ipTotal).duration(1).gravity(Gravity.CENTER_VERTICAL),false);
            }
        });

    }

    /**
     * Runs ping with one packet and blocks until it ends. It returns true only when the exit code
     * is 0, and false on a nonzero code, a failure to start the command or an interrupted wait.
     */
    public boolean ping(String ip) {
        String pingCommand = "ping -c 1 " + ip;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        BufferedReader bufferedReader = null;
        boolean resultBoolean = false;
        try {
            process = runtime.exec(pingCommand);
            if (process == null) {
                return false;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int res = process.waitFor();
            if (res == 0) resultBoolean = true;

        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            return false;
        } finally {
            // The process and reader are released on every path, including the early returns.
            if (process != null) {
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }

        return resultBoolean;
    }

}
