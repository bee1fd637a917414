/*
 * Handles type 2 projection requests: it unpacks the client's bundle into fields, builds
 * ProjectionArguments and starts a DLNA projection through ProjectionManager. The launch outcome
 * and the immediate return code are posted as private EventBus events. This handler, registered in
 * its constructor, receives those events back on the main thread, filters them by type, and sends
 * a reply whose arg2 is 0 for success, 1 for failure or 2 for a result code. Success and failure
 * are also reported by website name, and video projections post a sticky ProjectionEvent. Once
 * clear() unregisters the handler from EventBus, no more replies are sent.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.event.ProjectionEvent;
import com.baidu.roocontroller.interact.ProjectionManager;
import com.baidu.roocontroller.utils.NetResUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.projector.ProjectionArguments;
import com.baidu.roocore.utils.BDLog;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProjectionServerHandler extends IPCServerHandler {
    /**
     * These fields hold the latest request; each new request overwrites them, and the launch
     * callbacks and reports read whatever values are current when they run.
     */
    String id;
    String url;
    String homeUrl;
    String mimeType;
    String title;
    String playSrc;
    String bdYunType;
    String qualityJson = "";
    String vedioID = "";
    /**
     * This registration must be undone by clear(), which MessengerServer calls when the last
     * client disconnects.
     */
    ProjectionServerHandler() {
        EventBus.getDefault().register(this);

    }
    @Override
    public void clear() {
        super.clear();
        EventBus.getDefault().unregister(this);

    }

    @Override
    int getType() {
        return 2;
    }


    /**
     * Returns the url so that handleMessage can pass it straight to startProjection; any key
     * missing from the bundle leaves its field null.
     */
    protected String parseParam(Bundle data) {
        qualityJson = data.getString("qualityJson");
        vedioID = data.getString("vedioID");
        id = data.getString("id");
        url = data.getString("url");
        homeUrl = data.getString("homeurl");
        mimeType = data.getString("mimetype");
        title = data.getString("title");
        playSrc = data.getString("playsrc");
        bdYunType = data.getString("bdYunType");

        BDLog.i("progresstest", "id:" + id + "\nurl:" + url + "\nhomeurl:" + homeUrl + "\nmimetype:" + mimeType + "\ntitle:" + title + "\nplaysrc:" + playSrc + "bdYunType:" + bdYunType);

        return url;
    }

    @Override
    public void handleMessage(Messenger clientMessenger, Message msg) {
        super.handleMessage(clientMessenger, msg);
        // parseParam runs first, so startProjection reads the fields of this request.
        ProjectionServerHandler.this.startProjection(parseParam(msg.getData()));
    }

    private void startProjection(String url) {
        Log.i("doye ", "id is: " + vedioID);
        final ProjectionArguments args = new ProjectionArguments.Builder()
                .url(url)
                .mimetype(mimeType)
                .videoID(vedioID)
                .title(title)
                .playSrc(playSrc)
                .qualityJson(qualityJson)
                .build();
        // ret is the return code of doDLNAProjection itself; the listener reports the launch
        // outcome separately.
        int ret = ProjectionManager.INSTANCE.doDLNAProjection(args, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                EventBus.getDefault().post(new ProjectSuccessEvent(ProjectionServerHandler.this.getType()));

                // Only video projections update the sticky ProjectionEvent, so subscribers that
                // register later still see the last outcome.
                if(mimeType.contains("video")){
                    EventBus.getDefault().postSticky(new ProjectionEvent("success"));
                }
            }
            @Override
            public void onError(ServiceCommandError error) {
                EventBus.getDefault().post(new ProjectFailedEvent(ProjectionServerHandler.this.getType(), error));

                if(mimeType.contains("video")){
                    EventBus.getDefault().postSticky(new ProjectionEvent("error"));
                }
            }
        });
        // Posted for every ret, so the client always gets an arg2 2 reply carrying the code; a
        // non-zero ret also produces a failure reply.
        EventBus.getDefault().post(new ProjectResultEvent(getType(), ret));

        if (ret != 0) {
            // A non-zero return is turned into a failure with an empty ServiceCommandError, so
            // onProjectFailed reports it like a launch error.
            EventBus.getDefault().post(new ProjectFailedEvent(ProjectionServerHandler.this.getType(), new ServiceCommandError()));

            if(mimeType.contains("video")){
                EventBus.getDefault().postSticky(new ProjectionEvent("error"));
            }
        }
    }

    /**
     * These event classes are private, so only this handler subscribes to them; the type field
     * lets a subscriber ignore events of another type.
     */
    private static class ProjectSuccessEvent {
        int type;

        ProjectSuccessEvent(int type) {
            this.type = type;
        }
    }
    private static class ProjectFailedEvent {
        int type;
        ServiceCommandError error;

        ProjectFailedEvent(int type, ServiceCommandError error) {
            this.error = error;
            this.type = type;
        }
    }
    private static class ProjectResultEvent {
        int type;
        int result;

        ProjectResultEvent(int type, int result) {
            this.type = type;
            this.result = result;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProjectSuccessEvent(ProjectSuccessEvent event) {
        // Every event is created with getType(), which is 2, so this check passes for this
        // handler's own events.
        if (event.type != getType()) {
            return;
        }

        ProjectionServerHandler.this.onProjectSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProjectFailedEvent(ProjectFailedEvent event) {
        if (event.type != getType()) {
            return;
        }

        ProjectionServerHandler.this.onProjectFailed(event.error);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProjectResultEvent(ProjectResultEvent event) {
        if (event.type != getType()) {
            return;
        }

        ProjectionServerHandler.this.onProjectResult(event.result);
    }

    private void onProjectSuccess()
    {
        // Stores the request's id field, not vedioID, as the playing id before it replies.
        AppConfig.INSTANCE.setString(AppConfig.Type.PlayingId, id);
        Message msg = createMessage();
        msg.arg2 = 0;
        postMessage(msg);
        reportSuccess();
    }

    private void onProjectFailed(ServiceCommandError error){
        Message msg = createMessage();
        msg.arg2 = 1;
        postMessage(msg);
        Log.w(IPCMsgType.TAG, "Projection failure: " + error.getCode());
        reportFailed(error.getMessage());
    }

    private void reportSuccess(){
        // Reports only when the website name is non-empty; names that contain the escaped marker
        // text use the bdYunType report, and all other names use the generic web report.
        String webName = NetResUtil.instance.getWebsiteName(homeUrl);
        if(!webName.isEmpty()){
            String modelName =  ControllerManager.instance.getModelName();
            if(webName.contains("\u767e\u5ea6\u4e91")) {
                ReportHelper.reportBaiducloudProjectionSuccess(mimeType, modelName, title, bdYunType);
            }
            else {
                ReportHelper.reportWebProjectionSuccess(webName, modelName);
            }
        }
    }

    private void reportFailed(String errMsg){
        String webName = NetResUtil.instance.getWebsiteName(homeUrl);
        if(!webName.isEmpty()){
            String modelName =  ControllerManager.instance.getModelName();
            if(webName.contains("\u767e\u5ea6\u4e91")){
                ReportHelper.reportBaiducloudProjectionFail(errMsg, bdYunType, modelName);
            }
            else{
                ReportHelper.reportWebProjectionFail(webName, errMsg, modelName);
            }
        }
    }

    private void onProjectResult(int result) {
        Message msg = createMessage();
        // The result code travels in the bundle under result, which ProjectionClientHandler reads
        // on arg2 2.
        msg.arg2 = 2;
        msg.getData().putInt("result", result);
        postMessage(msg);
    }
}
