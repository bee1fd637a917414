/*
 * Wraps a speech-recognition event manager that either listens live through start() or recognizes
 * a queue of audio files one after another. Results come back through onEvent: partial and final
 * transcripts go to the EventTarget after forceCorrect, and an nlu result is posted to a server by
 * request(), whose JSON reply becomes a SpeechEvents. The candis queue is shared state: its head
 * is the file being recognized, asr.exit removes it and starts the next, and justFinished records
 * that head so the reply can name its file.
 */
package com.baidu.roocontroller.speech;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechSDKHelper implements EventListener{
	/**
	 * Created in the constructor with this object registered as its listener, so every session
	 * event arrives in onEvent.
	 */
	EventManager asr;
    EventTarget target;
    /**
     * alreadyResult is cleared on asr.begin and then holds the latest partial text; justFinished
     * is copied from the head of candis when an nlu result arrives.
     */
    String alreadyResult,justFinished;
    /**
     * Queue of audio file paths; index 0 is always the one passed to startWithPath.
     */
    List<String> candis = new LinkedList<>();
    /**
     * Two parallel rows of equal length: forceCorrect replaces each entry of row 0 with the entry
     * in the same column of row 1.
     */
    String[][] rediculous = new String[][]
    		{new String[]{"会退","会计","会仅","会进","计工"},new String[]{"快退","快进","快进","快进","济公"}};
    private Gson mGson = new GsonBuilder().create();
    public interface EventTarget{
        void speechCallback(SpeechEvents event);
    }
    
    public SpeechSDKHelper(EventTarget target,Context ctx){
        asr = EventManagerFactory.create(ctx, "asr");
        asr.registerListener(this);
        this.target = target;
    }
    
    /**
     * Replaces the queue with a copy of assets and starts on the first one; an empty list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    public void setFileList(List<String> assets){
    	candis.clear();
    	for (String str: assets)
    		candis.add(str);
    	startWithPath(candis.get(0));
    }
    
    /**
     * Unlike setFileList, this appends to the queue without clearing it. The directory must exist,
     * since listFiles() returns null otherwise, and at least one file must be queued. The trailing
     * slash is added so that "rec" yields "<external storage>/rec/a.pcm".
     */
    public void setDir(String path){
    	if(!path.endsWith("/"))
    		path += "/";
    	String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
    	File df = new File(dir);
    	File[] files = df.listFiles();
    	for (File file : files) {
    		String name = file.getName();
    		if(name.endsWith("pcm") || name.endsWith("wav")){
    			String prefix = dir;
    			candis.add(prefix+name);
    		}
		}
    	startWithPath(candis.get(0));
    }
    
    /**
     * Sends the same parameters as start() plus infile, so the audio is read from the given path
     * rather than live input.
     */
    void startWithPath(String path){
		Map<String, Object> params = new LinkedHashMap<String, Object>();
        //设置识别参数
        params.put("accept-audio-volume", false);
        params.put("vad", "dnn");
        params.put("pid", 15361);
        params.put("vad.endpoint-timeout",1000);
        params.put("infile",path);
        // LinkedHashMap keeps the keys in insertion order in the JSON string.
        String jparam = new JSONObject(params).toString();
        asr.send("asr.start", jparam, null, 0, 0);
    }
    
    public void start(){
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        //设置识别参数
        params.put("accept-audio-volume", false);
        params.put("vad", "dnn");
        params.put("pid", 15361);
        params.put("vad.endpoint-timeout",1000);
        String jparam = new JSONObject(params).toString();
        asr.send("asr.start", jparam, null, 0, 0);
    }
    
    public void stop(){
        // Sends asr.cancel, which the asr.error branch in onEvent also uses; stopRecording sends
        // asr.stop instead.
        asr.send("asr.cancel", null, null, 0, 0);
    }
    
    public void stopRecording(){
    	asr.send("asr.stop", null, null, 0, 0);
    }
    
    /**
     * Pairs are applied in table order, so a later pair sees the output of earlier ones; for
     * example "会进" becomes "快进".
     */
    String forceCorrect(String info){
    	for (int i = 0;i < rediculous[0].length;i++)
    		info = info.replace(rediculous[0][i], rediculous[1][i]);
    	return info;
    }
    
    void request(String command){
    	// Captured in a local so the asynchronous callback reports the file that was current when
    	// the request was made, even if onEvent overwrites the field meanwhile.
    	final String justFinished = SpeechSDKHelper.this.justFinished;
    	// A new client with the ToServer interceptor is built for each request; the reply is
    	// handled on OkHttp's callback thread.
    	okhttp3.OkHttpClient mOkHttpClient = new okhttp3.OkHttpClient.Builder().addInterceptor(new com.baidu.roocore.utils.HttpClient.ToServer()).build();
    	FormBody formBody = new FormBody.Builder()
        .add("roocmd", command)
        .build();
		Request request = new Request.Builder()
        .post(formBody).url("https://speech-service.example/roocommand")
        .build();
		mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {  
		    @Override  
		    public void onFailure(okhttp3.Call call, IOException e) { 
		        target.speechCallback(new SpeechEvents(SpeechEvents.Status.WITH_ERROR));
		    }  
		    @Override  
		    public void onResponse(okhttp3.Call call, final Response response) throws IOException {  
		        // Any status other than 200 closes the body unread and reports WITH_ERROR.
		        if(response.code() != 200) {
		        	response.body().close();
		        	target.speechCallback(new SpeechEvents(SpeechEvents.Status.WITH_ERROR));
		        }
		        else {
		        	// The body is URL-decoded before Gson parses it into a RooCommand.
		        	String str = URLDecoder.decode(response.body().string());
		        	response.body().close();
		        	RooCommand res = mGson.fromJson(str, new TypeToken<RooCommand>(){}.getType());
                	// Only errno 0 leads to a callback; any other errno ends the request with no
                	// event sent.
                	if(res.errno == 0){
                		// Only the first result is used, and its content is treated as a
                		// string-to-string map.
                		Map<String,String> content = (Map) res.result.get(0).buildContent();
                		// NOT_SUPPORT with the raw text is sent when intent is missing, empty, or
                		// "search" with an empty param; otherwise the whole map becomes the event.
                		if(content.containsKey("intent")){
                			if(content.get("intent").equals("")){
                				SpeechEvents mEvent = new SpeechEvents(SpeechEvents.Status.NOT_SUPPORT);
                				mEvent.content = content.get("raw");
                				if(justFinished != null)
                                    mEvent.fileName = justFinished;
                				target.speechCallback(mEvent);
                			}
                			else if(content.get("intent").equals("search") && TextUtils.isEmpty(content.get("param"))){
                				SpeechEvents mEvent = new SpeechEvents(SpeechEvents.Status.NOT_SUPPORT);
                				mEvent.content = content.get("raw");
                				if(justFinished != null)
                                    mEvent.fileName = justFinished;
                				target.speechCallback(mEvent);
                			}
                			else
                			{
                				SpeechEvents mEvent = new SpeechEvents((Map) content);
                				if(justFinished != null)
                                    mEvent.fileName = justFinished;
                				target.speechCallback(mEvent);
                			}
                		}
                		else{
                			SpeechEvents mEvent = new SpeechEvents(SpeechEvents.Status.NOT_SUPPORT);
            				mEvent.content = content.get("raw");
            				if(justFinished != null)
                                mEvent.fileName = justFinished;
            				target.speechCallback(mEvent);
                		}
                	}
		        }
		    }  
		});
    }
    
	@Override
	public void onEvent(String name, String params, byte[] data, int offset,int length) {
        switch(name){
        case "asr.begin":
            // Clears the partial text at the start of each recognition session.
            alreadyResult = "";
            break;
        case "asr.partial":
            try {
            	JSONObject json = new JSONObject(params);
            	String partyp = json.optString("result_type");
            	// partial_result updates alreadyResult and reports PART_RESULT; final_result
            	// reports SPEAK_RESULT; nlu_result carries its text in the data bytes rather than
            	// in params.
            	if(partyp.equals("partial_result")){
                    String text = json.optJSONArray("results_recognition").optString(0);
            		alreadyResult = text;
            		target.speechCallback(new SpeechEvents(SpeechEvents.Status.PART_RESULT, forceCorrect(text)));
            	}
            	else if(partyp.equals("final_result")){
            		String text = json.optJSONArray("results_recognition").optString(0);
                	target.speechCallback(new SpeechEvents(SpeechEvents.Status.SPEAK_RESULT, forceCorrect(text)));
            	}
            	else if(partyp.equals("nlu_result")){
            		// Decoded with the platform default charset.
            		String junyi = new String(data,offset,length);
            		// Taken here because asr.exit later removes the head; it stays null in live
            		// mode, where the queue is empty.
            		if(!candis.isEmpty())
            			justFinished = candis.get(0);
            		request(forceCorrect(junyi));
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case "asr.finish":
            try {
            	JSONObject json = new JSONObject(params);
            	// optInt yields 0 when "error" is absent, so such a finish falls into case 0 and
            	// sends nothing.
            	int errorce = json.optInt("error");
            	switch (errorce){
				case 8:
				case 1:
					// 识别不出网络原因
					target.speechCallback(new SpeechEvents(SpeechEvents.Status.NO_NETWORK));
					break;
				case 0:
					break;
				default:
					target.speechCallback(new SpeechEvents(SpeechEvents.Status.WITH_ERROR));
					break;
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case "asr.exit":
        	// Drops the finished file and starts the next queued one; ALL_FINISH is still reported
        	// on every exit, even when more files remain.
        	if(!candis.isEmpty())
        		candis.remove(0);
        	if(!candis.isEmpty())
        		startWithPath(candis.get(0));
        	target.speechCallback(new SpeechEvents(SpeechEvents.Status.ALL_FINISH));
        	break;
        case "asr.error":
            try {
            	JSONObject json = new JSONObject(params);
            	int errorce = json.optInt("error");
            	// Every asr.error is reported as NO_NETWORK whatever its code, and the session is
            	// then cancelled.
            	target.speechCallback(new SpeechEvents(SpeechEvents.Status.NO_NETWORK));
            	stop();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}
}
