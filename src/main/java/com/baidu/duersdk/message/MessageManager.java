/*
 * Builds outgoing chat messages as DuerMessage records, posts them over HTTP, and splits server
 * replies into one record per result item, keeping an optional local database in step. Each record
 * carries its whole bubble as a JSON string. It is matched in storage by client_msg_id or
 * server_id plus sub_msg_id, always scoped to the current userid. A caller normally runs
 * createMessage, then sendMessage, whose callback runs sendHttpMessageSuccess or
 * sendMessageFailure and then receiveMessage. History flows through getHistory, then
 * saveHistoryMessage, then getLocalHistory. Shared state is the context, the receive listener and
 * the single pending history request.
 */
package com.baidu.duersdk.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.constant.QAConfig;
import com.baidu.duersdk.datas.DuerMessage;
import com.baidu.duersdk.db.ChatDbManager;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.utils.BitmapUtil;
import com.baidu.duersdk.utils.FileUtil;
import com.baidu.duersdk.utils.NetWorkUtil;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.duersdk.utils.Tools;
import com.baidu.robot.chat.api.request.AsyncHistoryRequest;
import com.baidu.robot.chat.api.request.HistoryRequest;
import com.baidu.robot.chat.api.request.SendMessageRequest;
import com.baidu.robot.chat.api.response.AsyncHistoryResponse;
import com.baidu.robot.chat.api.response.HistoryResponse;
import com.baidu.robot.chat.api.response.SendMessageResponse;
import com.baidu.robot.framework.network.http.HttpResponse;
import com.baidu.robot.framework.network.http.RequestCallback;
import com.baidu.robot.thirdparty.bolts.Continuation;
import com.baidu.robot.thirdparty.bolts.Task;
import com.baidu.robot.thirdparty.bolts.TaskCompletionSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every database step is gated by getSdkConfig().isNeedDataBase() where it is checked. Every where
 * clause appends the userid from getUserId(), so a user who is not logged in reads and writes rows
 * with userid ''.
 */
public class MessageManager implements MessageInterface {
	private static final String TAG = "MessageManager";
	/**
	 * These two values go in the msg_operation column. Listing queries filter on
	 * MessageOperationShow, and delMessage sets MessageOperationDelete for logged-in users.
	 */
	public static final int MessageOperationShow = 0;
    public static final int MessageOperationDelete = 1;
	/**
	 * The key is prefixed with the user id before use, so each account keeps its own deletion
	 * time.
	 */
	private static final String KEY_DEL_DATA_SERVER_TIME = "del_data_server_time";
	/**
	 * delAllMessage broadcasts this action after it clears local data.
	 */
	protected static final String ACTION_CLEAR_CHART_DATE = "com.baidu.robot.send.clearChartData";
	/**
	 * The type values that createMessage writes into both the record and its bubble JSON.
	 */
	public static final String MessageTypeUser = "user";
	public static final String MessageTypeServer = "server";

	private Context mContext;

	/**
	 * Receives the parsed server replies to sendMessage. It is set once and read on every
	 * successful send.
	 */
	private IReceiveMessageListener mReceiveMessageListener;
	/**
	 * Non-null only while a history request is in flight. getHistory uses it to allow one request
	 * at a time.
	 */
	private HistoryRequest chatHistoryRequest;

	/**
	 * Call this last. Every database, preference and broadcast path reads mContext, which is null
	 * afterwards.
	 */
	public void destory() {
		if (mContext != null) {
			mContext = null;
		}
		if(DuerSDKImpl.getSdkConfig().isNeedDataBase()){
			ChatDbManager.getInstance().destory();
		}
	}

	public MessageManager(Context context) {
		mContext = context;
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil. A null value stays null, and Java string concatenation
		// then writes the literal text null into the clause.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds the record and its bubble JSON but does not send or store it. The JSON mixes request
	 * fields with display-only fields (_idx, _status, type, ctime, _ori_image, result_list,
	 * sort_key), which sendMessage strips before posting. If any step throws, the partly filled
	 * record is still returned, never null.
	 */
	@Override
	public DuerMessage createMessage(SendMessageData sendmessagedata) {
		DuerMessage duerMessage = new DuerMessage();

		try {
			String clientMsgId = java.util.UUID.randomUUID().toString();
			// ctime is in seconds while sort_key is in milliseconds. For example, 1700000000123 ms
			// gives ctime 1700000000.
			long ctime = System.currentTimeMillis() / 1000;

			JSONObject requestObj = new JSONObject();

			String query = sendmessagedata.getQuery();
			String queryType = sendmessagedata.getQueryType();
			String hintId = sendmessagedata.getHintId();
			String speechId = sendmessagedata.getSpeechId();
			String remoteImgUrl = sendmessagedata.getRemoteImgUrl();
			String oriImageUrl = sendmessagedata.getOriImageUrl();
			String thumbnailImgUrl = sendmessagedata.getThumbnailImgUrl();
			String contentType = sendmessagedata.getContentType();
			String imMessageType = sendmessagedata.getImMessageType();
			boolean iswisecall = sendmessagedata.iswisecall();


			requestObj.put("appid", SdkVerifyManager.getInstance().getAppId());
			requestObj.put("appkey", SdkVerifyManager.getInstance().getAppKey());
			requestObj.put("sdk_ui", DuerSDKImpl.getSdkConfig().getSdkWithUi());
			requestObj.put("sdk_init", "no");
			requestObj.put("appname", DuerSDKImpl.getInstance().getmContext().getPackageName());
			requestObj.put("channel_from", DuerSDKImpl.getSdkConfig().getChannelFrom());
			requestObj.put("channel_ctag",
					DuerSDKImpl.getSdkConfig().getChannelCtag());
			requestObj.put("from_client", DuerSDKImpl.getSdkConfig().getFromClient());
			// This value is provisional. One of the two location branches below always puts
			// location_system again, and JSONObject.put replaces the earlier value.
			requestObj.put("location_system", DuerSDKImpl.getLocation()
					.getLocationInfo().coorType);
			requestObj.put("hint_id", hintId);
			requestObj.put("client_msg_id", clientMsgId);
			requestObj.put("CUID", DuerSDKImpl.getSdkConfig().getCUID());
			requestObj.put("operation_system",
					DuerSDKImpl.getSdkConfig().getOperationSystem());
			requestObj.put("sample_name", "bear_brain_wireless");
			requestObj.put("request_uid",
					DuerSDKImpl.getSdkConfig().getCUID());
			requestObj.put("app_ver", DuerSDKImpl.getSdkConfig().getAppVersion());
			requestObj.put("device_brand", Build.BRAND);
			requestObj.put("device_model", Build.MODEL);

			if (DuerSDKImpl.getSdkConfig().getIsOffline()) {
				requestObj.put("request_mode", "offline");
			}

			String imgsearch_result = sendmessagedata.getImgsearch_result();

			if (!TextUtils.isEmpty(imgsearch_result)) {
				requestObj.put("imgsearch_result", imgsearch_result);
			}

			String serviceName = sendmessagedata.getServiceName();

			if (!TextUtils.isEmpty(serviceName)) {
				requestObj.put("service_name", serviceName);
			}

			// Both request_from and a client intent are needed. If the intent string is not valid
			// JSON, the exception hits before either put, so neither field is sent.
			if (!TextUtils.isEmpty(sendmessagedata.getRequest_from()) && !TextUtils.isEmpty(sendmessagedata.getClient_query_intent())) {
				try {
					JSONObject mclient_query_intent = new JSONObject(sendmessagedata.getClient_query_intent());

					requestObj.put("client_query_intent", mclient_query_intent);
					requestObj.put("request_from", sendmessagedata.getRequest_from());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// An image message sends a URL as request_query, preferring the remote URL over the
			// thumbnail. A text message sends the typed query.
			if (!TextUtils.isEmpty(contentType)) {
				if (!TextUtils.isEmpty(remoteImgUrl)) {
					requestObj.put("request_query",
							remoteImgUrl);
				} else {
					requestObj.put("request_query",
							thumbnailImgUrl);
				}
				requestObj.put("content_type", contentType);

			} else {
				requestObj.put("request_query", query);

			}

			// speech_id is attached only for query_type "0" and only when a speech id exists.
			if ("0".equals(queryType)
					&& !TextUtils.isEmpty(speechId)) {
				requestObj.put("speech_id", speechId);
			}
			requestObj.put("query_type", queryType);
			requestObj.put("debug", QAConfig.getIsImdebug(mContext));
			// A location supplied by the caller wins over the location provider. It is also saved
			// to preferences under the NullLocationImpl keys.
			if(!TextUtils.isEmpty(sendmessagedata.getLocalSystemName())){
				requestObj.put("location_system",sendmessagedata.getLocalSystemName());

				requestObj.put("longitude",sendmessagedata.getLocalLongitude());
				requestObj.put("latitude", sendmessagedata.getLocalLatitude());

				PreferenceUtil.saveString(mContext, "com.baidu.duersdk.location.NullLocationImpl.systemtype",sendmessagedata.getLocalSystemName());
				PreferenceUtil.saveFloat(mContext, "com.baidu.duersdk.location.NullLocationImpl.longitude", sendmessagedata.getLocalLongitude());
				PreferenceUtil.saveFloat(mContext, "com.baidu.duersdk.location.NullLocationImpl.latitude", sendmessagedata.getLocalLatitude());
			} else {
				requestObj.put("location_system", DuerSDKImpl.getLocation().getLocationInfo().coorType);
				requestObj.put("longitude", DuerSDKImpl.getLocation().getLocationInfo().longitude);
				requestObj.put("latitude", DuerSDKImpl.getLocation().getLocationInfo().latitude);
			}
			String boxVersion = DuerSDKImpl.getSdkConfig().getBoxVersion();

			if (!TextUtils.isEmpty(boxVersion)) {
				requestObj.put("searchbox_ver",boxVersion);
			}
			if(!TextUtils.isEmpty(imMessageType)){
				requestObj.put("im_type", imMessageType);
			}
			// A wisecall request is marked by the presence of an empty opentype field.
			if (iswisecall) {
				requestObj.put("opentype", "");
			}
			// From here on the fields exist only for local display and storage. sendMessage
			// removes each of them before the HTTP request.
			requestObj.put("_idx", 0);
			requestObj.put("_status", "sending");
			requestObj.put("type", MessageTypeUser);
			requestObj.put("ctime", ctime);

			String resultType = "txt";

			// An image bubble gets one img_comm result whose imgs array holds the thumbnail URL.
			// sendImgMsg later replaces that URL with the uploaded one.
			if (!TextUtils.isEmpty(contentType)) {
				resultType = "img_comm";

				requestObj.put("_ori_image", oriImageUrl);

				JSONObject singleResultJSONObject = new JSONObject();

				JSONObject resultContentContentObject = new JSONObject();

				singleResultJSONObject.put("result_type", "img_comm");

				JSONArray imgsArray = new JSONArray();
				imgsArray.put(thumbnailImgUrl);

				resultContentContentObject.put("imgs", imgsArray);
				singleResultJSONObject.put("result_content",
						resultContentContentObject);

				JSONArray result_list_Array = new JSONArray();
				result_list_Array.put(singleResultJSONObject);

				requestObj.put("result_list", result_list_Array);
			} else {
				JSONObject singleResultJSONObject = new JSONObject();

				JSONObject resultContentContentObject = new JSONObject();

				singleResultJSONObject.put("result_type", "txt");

				// The text answer echoes whatever request_query ended up holding. Putting a null
				// value removes the key, so a null query leaves no answer.
				resultContentContentObject.put("answer", requestObj.opt("request_query"));

				singleResultJSONObject.put("result_content",
						resultContentContentObject);

				JSONArray result_list_Array = new JSONArray();
				result_list_Array.put(singleResultJSONObject);

				requestObj.put("result_list", result_list_Array);
			}

			// This is a provisional order. sendMessage and saveSendMessage overwrite it with the
			// next stored key, and a successful send overwrites it again from the server id.
			long sort_key = System.currentTimeMillis();

			requestObj.put("sort_key", sort_key);

			duerMessage.setSort_key(sort_key);

			duerMessage.setClient_msg_id(clientMsgId);

			duerMessage.setSub_msg_id(String.valueOf(0));
			duerMessage.setType(MessageTypeUser);

			duerMessage.setResult_type(resultType);
			duerMessage.setCtime(ctime);
			duerMessage.setQuery_type(queryType);

			// The user id is empty when no one is logged in, which matches the scoping used by
			// every database query here.
			duerMessage.setUserid(getUserId());

			duerMessage.setBubble_raw_data(requestObj.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return duerMessage;
	}

	/**
	 * Builds a minimal text bubble with a caller-chosen type. It has no client_msg_id, no
	 * query_type and no request fields, and it is neither sent nor stored here.
	 */
	public DuerMessage createMessageLeftOrRignt(SendMessageData sendmessagedata,String type) {
		DuerMessage duerMessage = new DuerMessage();
		try {
			String clientMsgId = java.util.UUID.randomUUID().toString();
			long ctime = System.currentTimeMillis() / 1000;
			JSONObject requestObj = new JSONObject();
			requestObj.put("_idx", 0);
			requestObj.put("type", type);
			requestObj.put("ctime", ctime);

			String resultType = "txt";

			JSONObject singleResultJSONObject = new JSONObject();
			JSONObject resultContentContentObject = new JSONObject();
			singleResultJSONObject.put("result_type", "txt");
			resultContentContentObject.put("answer", sendmessagedata.getQuery());
			singleResultJSONObject.put("result_content",resultContentContentObject);

			JSONArray result_list_Array = new JSONArray();
			result_list_Array.put(singleResultJSONObject);

			requestObj.put("result_list", result_list_Array);


			long sort_key = System.currentTimeMillis();
			requestObj.put("sort_key", sort_key);
			duerMessage.setSort_key(sort_key);
			duerMessage.setSub_msg_id(String.valueOf(0));
			duerMessage.setType(type);
			duerMessage.setResult_type(resultType);
			duerMessage.setCtime(ctime);
			duerMessage.setUserid(getUserId());
			duerMessage.setBubble_raw_data(requestObj.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return duerMessage;
	}



	/**
	 * Returns the same object at once; the HTTP outcome arrives later through the listener. When
	 * the database is enabled and query_type is neither "-1" nor "6", the message is persisted
	 * first with a fresh sort_key. If a row with the same client_msg_id already exists, as on a
	 * resend, it goes through updateMessageToDBWithClientMsgId; otherwise it gets a new row.
	 */
	@Override
	public DuerMessage sendMessage(final DuerMessage duerMessage, final ISendMessageFinishListener listener) { //客户端接口
		try {

			if(DuerSDKImpl.getSdkConfig().isNeedDataBase()){
				if (duerMessage != null && !"-1".equals(duerMessage.getQuery_type()) && !"6".equals(duerMessage.getQuery_type())) {
					// Example: if the highest stored key is 1700000000500, the new key is
					// 1700000000501, so the outgoing message sorts after everything already
					// stored.
					long sort_key = getSendingMessageSortKey();
					JSONObject duerMessageJSONObject = new JSONObject(duerMessage.getBubble_raw_data());
					duerMessageJSONObject.put("sort_key", sort_key);
					duerMessage.setSort_key(sort_key);
					duerMessage.setBubble_raw_data(duerMessageJSONObject.toString());

					DuerMessage sendingDuerMessage = getDuerMessageWithClientMsgId(duerMessage.getClient_msg_id());

					if (sendingDuerMessage != null) {
						updateMessageToDBWithClientMsgId(duerMessage);
					} else {
						ChatDbManager.getFinalDb(mContext).a(duerMessage);
					}

				}
			}

			// The bubble is copied before the local-only fields are removed, so the stored record
			// keeps them.
			if (duerMessage != null) {
				String bubbleData = duerMessage.getBubble_raw_data();
				JSONObject bubbleData_jsonObject = new JSONObject(bubbleData);

				bubbleData_jsonObject.remove("sort_key");
				bubbleData_jsonObject.remove("_idx");
				bubbleData_jsonObject.remove("_status");
				bubbleData_jsonObject.remove("type");
				bubbleData_jsonObject.remove("ctime");
				bubbleData_jsonObject.remove("_ori_image");
				bubbleData_jsonObject.remove("result_list");

				String sendMessageUrl = DuerSDKImpl.getSdkConfig().getSendMessageUrl();
				// A debug host saved in preferences replaces the configured send URL when the
				// debug flag is on.
				if(PreferenceUtil.getBoolean(mContext,"PreferencesKeys_isdebughost",false)){
					sendMessageUrl = PreferenceUtil.getString(mContext, "PreferencesKeys_debughost","");
				}
				Log.i("basecontroller","url: "+sendMessageUrl);
				SendMessageRequest smr = new SendMessageRequest(sendMessageUrl,
						bubbleData_jsonObject);
				smr.StartRequest(new RequestCallback() {
					@Override
					public void onRequestComplete(HttpResponse hr) {
                        try{
                            if (hr != null && hr.isSuccess() && hr.getResponseData() instanceof SendMessageResponse) {
                                SendMessageResponse sendMessageResponse = (SendMessageResponse) hr.getResponseData();
                                JSONObject jsonObject = sendMessageResponse.getJsonObject();

                                // A successful HTTP response with no JSON body reaches neither
                                // listener.
                                if (jsonObject != null) {
                                    int status = jsonObject.getInt("status");

                                    // Status 0 first marks the send as done. The same response is
                                    // then parsed into reply records for the receive listener,
                                    // without replacing rows that already exist.
                                    if (status == 0) {
                                        sendHttpMessageSuccess(duerMessage, jsonObject, listener);
                                        List<DuerMessage> receiveDuerMessageList = receiveMessage(jsonObject);
                                        if (mReceiveMessageListener != null) {
                                            mReceiveMessageListener.messageReceive(receiveDuerMessageList);
                                        }

                                    } else {
                                        sendMessageFailure(duerMessage, jsonObject, listener);
                                    }
                                }


                            } else {
                                // A missing, failed or wrongly typed response is reported as a
                                // failure with a fixed status of 1350, so listeners always get a
                                // JSON object to inspect.
                                JSONObject jsonObject = new JSONObject();
                                int status = 1350;
                                jsonObject.put("status", status);
                                jsonObject.put("msg", "network error");
                                sendMessageFailure(duerMessage, jsonObject, listener);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
					}
				});
			}




		} catch (Exception e) {
			e.printStackTrace();
		}

		return duerMessage;
	}

	@Override
	public void setReceiveMessageListener(IReceiveMessageListener listener) {
		mReceiveMessageListener = listener;
	}

	/**
	 * Matches the stored row by client_msg_id and userid. Any exception from the database call is
	 * logged and swallowed.
	 */
	private void updateMessageToDBWithClientMsgId(DuerMessage duerMessage) {
		if (duerMessage != null) {
			try {
				ChatDbManager.getFinalDb(mContext)
						.a(duerMessage,
								"client_msg_id='"
										+ escapeSql(duerMessage.getClient_msg_id())
										+ "'" + " AND "
										+ "userid='"
										+ escapeSql(getUserId()) + "'");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the user's rows ordered by sort_key descending and takes the first. With no rows, or a
	 * top key of 0 or less, it falls back to the current time in milliseconds.
	 */
	private long getSendingMessageSortKey() {
		long sort_key = System.currentTimeMillis();

		try {
			List<DuerMessage> dbMessageList = ChatDbManager.getFinalDb(mContext)
					.a(DuerMessage.class,
							"userid='"
									+ escapeSql(getUserId()) + "'",
							"sort_key desc");

			if (dbMessageList != null && dbMessageList.size() > 0) {
				DuerMessage dbDuerMessage = dbMessageList.get(0);

				long max_sort_key = dbDuerMessage.getSort_key();

				if (max_sort_key > 0) {
					sort_key = max_sort_key + 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sort_key;
	}

	/**
	 * Turns a server id into a millisecond-scale key. Example: "1700000000_123456" splits into
	 * "1700000000" and "123456", which gives "1700000000" + "123" = 1700000000123. An empty id, an
	 * id without "_", an id that does not split into exactly two parts, a second part shorter than
	 * three characters, or non-digits all fall back to the current time, the last two through the
	 * caught exception.
	 */
	private long getSortKeyWithServerId(String serverId) {
		long sort_key = System.currentTimeMillis();

		try {
			if (!TextUtils.isEmpty(serverId)
					&& serverId.indexOf("_") != -1) {
				String[] idArr = serverId.split("_");

				if (idArr.length == 2) {
					String timeStamp = idArr[0];

					String idx = idArr[1];
					idx = idx.substring(0, 3);

					String sortTime = timeStamp + idx;

					sort_key = Long.parseLong(sortTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sort_key;
	}

	/**
	 * Returns "" when not logged in, even if a uid is still available, so anonymous data stays
	 * apart from account data.
	 */
	private String getUserId(){
		String id=DuerSDKImpl.getLogin().getBaiduUid();
		if(!DuerSDKImpl.getLogin().isLogin()){
			id="";
		}
		return id;
	}

	/**
	 * Returns the first row with this server_id for the current user, or null when nothing matches
	 * or the query throws.
	 */
	private DuerMessage getDuerMessageWithServerId(String serverId) {
		try {
			List<DuerMessage> matchServerIdList = ChatDbManager
					.getFinalDb(mContext)
					.b(DuerMessage.class,
							"server_id='" + escapeSql(serverId) + "'"
									+ " AND userid"
									+ "='" + escapeSql(getUserId()) + "'");

			if (matchServerIdList != null && matchServerIdList.size() > 0) {
				DuerMessage duerMessage = matchServerIdList.get(0);

				return duerMessage;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same as the server id lookup but keyed by client_msg_id. sendMessage uses it to tell a
	 * resend from a first send.
	 */
	private DuerMessage getDuerMessageWithClientMsgId(String clientMsgId) {
		try {
			List<DuerMessage> matchServerIdList = ChatDbManager
					.getFinalDb(mContext)
					.b(DuerMessage.class,
							"client_msg_id='" + escapeSql(clientMsgId) + "'"
									+ " AND userid"
									+ "='" + escapeSql(getUserId()) + "'");

			if (matchServerIdList != null && matchServerIdList.size() > 0) {
				DuerMessage duerMessage = matchServerIdList.get(0);

				return duerMessage;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * This is the persistence half of sendMessage without the existence check or the network call.
	 * Calling it for a message that is already stored would give a second row.
	 */
	public void saveSendMessage(DuerMessage duerMessage) {
		try {
			if(DuerSDKImpl.getSdkConfig().isNeedDataBase()){
				if (duerMessage != null && !"-1".equals(duerMessage.getQuery_type()) && !"6".equals(duerMessage.getQuery_type())) {
					long sort_key = getSendingMessageSortKey();
					JSONObject duerMessageJSONObject = new JSONObject(duerMessage.getBubble_raw_data());
					duerMessageJSONObject.put("sort_key", sort_key);
					duerMessage.setSort_key(sort_key);
					duerMessage.setBubble_raw_data(duerMessageJSONObject.toString());
					ChatDbManager.getFinalDb(mContext).a(duerMessage);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads result.views[0].type from a server reply. Returns "" when result or views is missing
	 * or empty, or when views[0] is not an object.
	 */
	public static String getResultType(JSONObject jsonObject) {


		String result_type = "";
		try {

			JSONObject result = jsonObject
					.optJSONObject("result");
			if (result != null) {
				JSONArray views = result.optJSONArray("views");
				if (views != null && views.length() > 0) {
					JSONObject jobj = views.getJSONObject(0);
					if (jobj != null) {
						result_type = jobj.optString("type");
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result_type;
	}

	/**
	 * Does nothing unless both the message and the response are non-null. The sort key is
	 * recomputed from the response id. ctime becomes the server value, or 0 when absent. _status
	 * is removed from the bubble, because putting null deletes the key, so the bubble no longer
	 * shows as sending.
	 */
	public void sendHttpMessageSuccess(DuerMessage duerMessage,
									   JSONObject jsonObject,
									   ISendMessageFinishListener listener) {
		if (duerMessage != null && jsonObject != null) {
			try {

				String receiveServerId = jsonObject.optString("id");

				long sort_key = getSortKeyWithServerId(receiveServerId);

				duerMessage.setSort_key(sort_key);

				long ctime = jsonObject.optLong("ctime");
				duerMessage.setCtime(ctime);

				String bubbleData = duerMessage.getBubble_raw_data();

				if (!TextUtils.isEmpty(bubbleData)) {
					JSONObject bubbleData_jsonObject = new JSONObject(bubbleData);

					bubbleData_jsonObject.put("_status", null);
					bubbleData_jsonObject.put("ctime", ctime);

					duerMessage.setBubble_raw_data(bubbleData_jsonObject.toString());
				}

				// Matching is by client_msg_id, so the row written at send time is the one
				// refreshed, now carrying the server-derived sort key.
				if(DuerSDKImpl.getSdkConfig().isNeedDataBase()){
					updateMessageToDBWithClientMsgId(duerMessage);
				}

				if (listener != null) {
					// The success callback gets no JSON; the reply body goes to the receive
					// listener instead.
					listener.messageSendStatus(ISendMessageFinishListener.MsgSendStatus.MSG_SENDSUCESS, duerMessage, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Marks the bubble send_fail but keeps its sort key, so the failed message stays in place in
	 * the local order. The listener gets the server's JSON or the synthetic 1350 object.
	 */
	public void sendMessageFailure(DuerMessage duerMessage,
								   JSONObject jsonObject,
								   ISendMessageFinishListener listener) {
		if (duerMessage != null) {
			try {
				String bubbleData = duerMessage.getBubble_raw_data();

				if (!TextUtils.isEmpty(bubbleData)) {
					JSONObject bubbleData_jsonObject = new JSONObject(
							bubbleData);
					bubbleData_jsonObject.put("_status", "send_fail");
					duerMessage.setBubble_raw_data(bubbleData_jsonObject
							.toString());
				}

				if(DuerSDKImpl.getSdkConfig().isNeedDataBase()){
					updateMessageToDBWithClientMsgId(duerMessage);
				}

				if (listener != null) {
					listener.messageSendStatus(ISendMessageFinishListener.MsgSendStatus.MSG_SENDFAILURE, duerMessage, jsonObject);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Copies the top-level reply fields into a record for one result item. sub_msg_id is the item
	 * index, so all items of one reply share the same server_id, client_msg_id and sort_key.
	 */
	private DuerMessage createSingleBubbleMessage(JSONObject jsonObject,
												  int subMsgId) {

		DuerMessage duerMessage = new DuerMessage();
		try {

			long sort_key = getSortKeyWithServerId(jsonObject
					.optString("id"));

			duerMessage.setSort_key(sort_key);

			duerMessage.setServer_id(jsonObject.optString("id"));

			duerMessage
					.setClient_msg_id(jsonObject.optString("client_msg_id"));

			duerMessage.setSub_msg_id(String.valueOf(subMsgId));

			duerMessage.setKuangim_msgid(jsonObject
					.optString("kuangim_msgid"));

			duerMessage.setType(jsonObject.optString("type"));

			duerMessage.setCtime(jsonObject.optLong("ctime"));

			duerMessage.setQuery_type(jsonObject.optString("query_type"));

			duerMessage.setLogid(jsonObject.optString("logid"));

			duerMessage.setUserid(getUserId());

			duerMessage.setInstant(jsonObject.optString("instant"));
			duerMessage.setInstant_url(jsonObject.optString("instant_url"));
			duerMessage.setInstant_type(jsonObject
					.optString("instant_type"));


			duerMessage.setResult_type(MessageManager.getResultType(jsonObject));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return duerMessage;
	}


	/**
	 * Splits a reply into one record per result_list item. Each record's raw JSON is the whole
	 * reply with result_list cut down to that item, plus _idx and sort_key. With the database on,
	 * new items are stored. Existing items are rewritten only when updateDb is true. An item whose
	 * stored copy is marked deleted is left out of the returned list.
	 */
	private List<DuerMessage> createBubbleMessageList(JSONObject jsonObject,
													  boolean updateDb) {
		List<DuerMessage> receiveDuerMessageList = new ArrayList<DuerMessage>();
		if (jsonObject != null) {
			try {
				JSONArray result_list = jsonObject
						.optJSONArray("result_list");


				if (result_list != null && result_list.length() > 0) {
					for (int i = 0; i < result_list.length(); i++) {
						DuerMessage duerMessage = createSingleBubbleMessage(jsonObject, i);

						JSONObject singleResultJSONObject = result_list.optJSONObject(i);

						if (singleResultJSONObject != null) {

							// Each item gets the reply-level view type, not a type read from the
							// item itself.
							duerMessage
									.setResult_type(MessageManager.getResultType(jsonObject));

							duerMessage
									.setSource_type(singleResultJSONObject
											.optString("source_type"));

							duerMessage
									.setSource_sub_type(singleResultJSONObject
											.optString("source_sub_type"));

							duerMessage
									.setBatch_id(singleResultJSONObject.optString("batch_id"));
						}

						// A fresh copy is made on each pass because the original reply is reused
						// for every item and must keep its full result_list.
						JSONObject bubbleRawJsonObject = new JSONObject(jsonObject.toString());

						bubbleRawJsonObject.remove("result_list");

						JSONArray singleResultObjectArray = new JSONArray();
						singleResultObjectArray.put(result_list.optJSONObject(i));

						bubbleRawJsonObject.put("result_list",
								singleResultObjectArray);

						bubbleRawJsonObject.put("_idx", i);

						bubbleRawJsonObject.put("sort_key",
								duerMessage.getSort_key());

						duerMessage.setBubble_raw_data(bubbleRawJsonObject.toString());

						if (DuerSDKImpl.getSdkConfig().isNeedDataBase()) {

							DuerMessage dbDuerMessage = messageByServerIdOrClientMsgIdAndSubMsgId(
									duerMessage.getServer_id(),
									duerMessage.getClient_msg_id(),
									duerMessage.getSub_msg_id());

							// Replies with query_type "-1" or "6", or with a command or alert
							// view, are never written, but they still reach the returned list
							// through the branch below.
							if ("-1".equals(duerMessage.getQuery_type())
									|| "6".equals(duerMessage.getQuery_type())
									|| "command".equals(duerMessage.getResult_type())
									|| "alert".equals(duerMessage.getResult_type())) {
								// such messages are not stored
							} else if (dbDuerMessage == null) {

								ChatDbManager.getFinalDb(mContext).a(duerMessage);

							} else {
								// updateDb is true only for history sync. The stored msg_operation
								// is copied first so a message deleted locally stays deleted after
								// re-sync.
								if (updateDb) {
									duerMessage.setMsg_operation(dbDuerMessage.getMsg_operation());
									ChatDbManager
											.getFinalDb(mContext)
											.a(duerMessage,
													"(server_id"
															+ "='"
															+ escapeSql(duerMessage.getServer_id())
															+ "' OR "
															+ "client_msg_id"
															+ " ='"
															+ escapeSql(duerMessage
															.getClient_msg_id())
															+ "') AND "
															+ "sub_msg_id"
															+ "='"
															+ escapeSql(duerMessage
															.getSub_msg_id())
															+ "' AND "
															+ "userid"
															+ "='"
															+ escapeSql(getUserId())
															+ "'");
								}
							}

							// Example: a reply with three items whose second is stored with
							// msg_operation 1 returns items 0 and 2 only.
							if (dbDuerMessage !=null) {
								if (dbDuerMessage.getMsg_operation() == 0 ) {
									receiveDuerMessageList.add(duerMessage);
								}
							}else{
								receiveDuerMessageList.add(duerMessage);
							}
						} else {
							receiveDuerMessageList.add(duerMessage);
						}

					}
				} else {
					// A reply with no items becomes a single unstored record with sub_msg_id "0"
					// that holds the full reply.
					DuerMessage duerMessage = createSingleBubbleMessage(jsonObject, 0);

					JSONObject bubbleRawJsonObject = new JSONObject(jsonObject.toString());

					duerMessage.setBubble_raw_data(bubbleRawJsonObject.toString());

					receiveDuerMessageList.add(duerMessage);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return receiveDuerMessageList;
	}

	/**
	 * Live replies use updateDb false, so a row that is already stored is left as it was.
	 */
	public List<DuerMessage> receiveMessage(JSONObject jsonObject) {
		return createBubbleMessageList(jsonObject, false);
	}

	/**
	 * With both ids the clause reads (server_id='s' OR client_msg_id='c') AND sub_msg_id='n' AND
	 * userid='u'. With one id it uses that id alone. Returns the first match or null.
	 */
	private DuerMessage messageByServerIdOrClientMsgIdAndSubMsgId(
			String serverId, String clientMsgId, String subMsgId) {
		try {

			String queryCondition = "";

			if (!TextUtils.isEmpty(serverId)) {
				queryCondition = "server_id='"+ escapeSql(serverId) + "'";
			}

			if (!TextUtils.isEmpty(clientMsgId)) {
				if (!TextUtils.isEmpty(queryCondition)) {
					queryCondition = "("+queryCondition + " OR client_msg_id"
							+ "='"+ escapeSql(clientMsgId) + "')";
				} else {
					queryCondition += "client_msg_id"
							+ "='"+ escapeSql(clientMsgId) + "'";
				}
			}

			queryCondition += " AND sub_msg_id='" + escapeSql(subMsgId) + "'"
					+ " AND userid"
					+ "='" + escapeSql(getUserId()) + "'";



			List<DuerMessage> matchDuerMessageList = ChatDbManager
					.getFinalDb(mContext)
					.b(DuerMessage.class, queryCondition
					);

			if (matchDuerMessageList != null
					&& matchDuerMessageList.size() > 0) {
				DuerMessage duerMessage = matchDuerMessageList.get(0);

				return duerMessage;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * A response carrying JSON goes to the success path. Anything else goes to the error path with
	 * the response's error code, or 0 when there was no response at all.
	 */
	public void launchGetAsyncHistoryRequest(final String serverId,
											 final IAsyncMsgListener asyncMsgListener) {
        try {
            AsyncHistoryRequest asyncHistoryRequest = new AsyncHistoryRequest(serverId);

            asyncHistoryRequest.StartRequest(new RequestCallback() {
                @Override
                public void onRequestComplete(HttpResponse hr) {
                    try {

                        if (hr != null && hr.isSuccess() && hr.getResponseData() instanceof AsyncHistoryResponse) {
                            AsyncHistoryResponse asyncHistoryResponse = (AsyncHistoryResponse) hr.getResponseData();

                            JSONObject jsonObject = asyncHistoryResponse.getJsonObject();

                            if (jsonObject != null) {
                                dealGetAsyncHistorySuccess(serverId, jsonObject, asyncMsgListener);
                            } else {
                                dealGetAsyncHistoryError(serverId,
                                        hr.getErrorCode(), asyncMsgListener);
                            }


                        } else {
                            dealGetAsyncHistoryError(serverId, hr != null ? hr.getErrorCode() : 0, asyncMsgListener);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Hands ChatDbManager a clause for this server_id and user before parsing, then parses the
	 * reply through receiveMessage. Unlike most paths here, it does not check isNeedDataBase.
	 */
	private void dealGetAsyncHistorySuccess(String serverId, JSONObject jsonObject, IAsyncMsgListener asyncMsgListener) {
        try {
            ChatDbManager.getFinalDb(mContext).a(DuerMessage.class,
                    "server_id='" + escapeSql(serverId) + "'"
                            + " AND userid"
                            + "='" + escapeSql(getUserId()) +"'");

            List<DuerMessage> duerMessageList = receiveMessage(jsonObject);

            if (asyncMsgListener != null) {
                asyncMsgListener.messageReceiveSuccess(duerMessageList);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

	}

	/**
	 * Acts only when a stored row with this server_id exists. It sets that row's _status to
	 * load_fail and passes it to the listener. With no matching row, the listener is not called.
	 */
	private void dealGetAsyncHistoryError(String serverId, int errorStatus,
										  IAsyncMsgListener asyncMsgListener) {
        try {
            DuerMessage receiveDuerMessage = getDuerMessageWithServerId(serverId);
            if (receiveDuerMessage != null) {
                String bubbleData = receiveDuerMessage.getBubble_raw_data();

                if (!TextUtils.isEmpty(bubbleData)) {
                    JSONObject bubbleData_jsonObject = new JSONObject(
                            bubbleData);

                    if (bubbleData_jsonObject != null) {
                        bubbleData_jsonObject.put("_status", "load_fail");

                        receiveDuerMessage.setBubble_raw_data(bubbleData_jsonObject.toString());

                        if(DuerSDKImpl.getSdkConfig().isNeedDataBase()){
                            ChatDbManager.getFinalDb(mContext).a(receiveDuerMessage,
                                    "server_id='"
                                            + escapeSql(receiveDuerMessage.getServer_id()) + "'"
                                            + " AND userid='"
                                            + escapeSql(getUserId()) +"'");
                        }

                        if (asyncMsgListener != null) {
                            asyncMsgListener.messageReceiveFailure(receiveDuerMessage);
                        }
                    }


                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	//上传图片 测试
	public void testSendImg() {

		// Uses screenshot.jpg at the root of external storage as a fixed image and query_type
		// "15", and sends it through the normal image path.
		final TaskCompletionSource sendImgTcs = new TaskCompletionSource();

		final String sdCardPath = Environment.getExternalStorageDirectory() + File.separator;
		final String imagePath = sdCardPath + "screenshot" + ".jpg";

		String queryType = "15";
		sendImgMsg(imagePath, queryType, sendImgTcs);


		sendImgTcs.getTask().a(new Continuation<Boolean, Void>() {
			@Override
			public Void then(Task<Boolean> task) throws Exception {
				if (task != null) {
					if (task.getResult()) {
					}
				}
				return null;
			}
		});
	}

	/**
	 * Every early exit reports false through getSendImgStatus, and so do a cancelled, faulted or
	 * empty upload result. The message is built with DuerSDKImpl.getMessage(), not with this
	 * instance. The upload listener forwards the URL on success and null on failure to sendMsgTcs,
	 * whose continuation finishes the send.
	 */
	public void sendImgMsg(String imagePath, String queryType, final TaskCompletionSource<Boolean> getSendImgStatus) {
		if (!TextUtils.isEmpty(imagePath)) {
			File imgFile = new File(imagePath);
			if (imgFile.exists()) {

				SendMessageData sendmessagedata = new SendMessageData();

				sendmessagedata.setContentType("image");

				sendmessagedata.setOriImageUrl(imagePath);

				sendmessagedata.setQueryType(queryType);

				final DuerMessage duerMessage = DuerSDKImpl.getMessage().createMessage(sendmessagedata);

				final TaskCompletionSource sendMsgTcs = new TaskCompletionSource();

				uploadImg(imagePath, new ImageUploadManager.ImageUploadListener() {
					@Override
					public void imageUploadStatus(ImgUploadStatus imgUploadStatus, String imgUrl) {
						// Upload statuses other than success and failure leave sendMsgTcs
						// untouched.
						if (ImgUploadStatus.IMG_UPLOADSUCESS == imgUploadStatus) {
							if (sendMsgTcs != null) {
								sendMsgTcs.b(imgUrl);
							}
						} else if (ImgUploadStatus.IMG_UPLOADFAIL == imgUploadStatus) {
							if (sendMsgTcs != null) {
								sendMsgTcs.b((Object) null);
							}
						}
					}
				});

				sendMsgTcs.getTask().a(new Continuation<String, Void>() {
					@Override
					public Void then(Task<String> task) throws Exception {
						if (task.isCancelled()) {
							getSendImgStatus.b(false);
						} else if (task.isFaulted()) {
							getSendImgStatus.b(false);
						} else {
							try {
								String imgUrl = task.getResult();
								if (!TextUtils.isEmpty(imgUrl)) {

									String bubbleData = duerMessage.getBubble_raw_data();

									if (!TextUtils.isEmpty(bubbleData)) {
										JSONObject jsonObject = new JSONObject(bubbleData);
										if (jsonObject != null) {
											// createMessage found no remote URL here, so
											// request_query starts out unset and the uploaded URL
											// fills it.
											jsonObject.put("request_query", imgUrl);

											JSONArray resultListJsonArray = jsonObject.optJSONArray("result_list");
											JSONArray newResultList = new JSONArray();

											// Only the first result item is kept, with its imgs
											// array replaced by the uploaded URL, so the stored
											// bubble shows the remote image.
											if (resultListJsonArray != null &&  resultListJsonArray.length() > 0) {
												JSONObject resultZeroJsonObject = resultListJsonArray.optJSONObject(0);
												if (resultZeroJsonObject != null) {
													JSONObject resultContentJsonObject = resultZeroJsonObject.optJSONObject("result_content");

													if (resultContentJsonObject != null) {

														resultContentJsonObject.remove("imgs");

														JSONArray imgsArray = new JSONArray();
														imgsArray.put(imgUrl);
														resultContentJsonObject.put("imgs", imgsArray);

														resultZeroJsonObject.put("result_content", resultContentJsonObject);
													}
												}

												newResultList.put(resultZeroJsonObject);
												jsonObject.put("result_list", newResultList);
											}

											duerMessage.setBubble_raw_data(jsonObject.toString());

											// The final outcome maps MSG_SENDSUCESS to true and
											// any other status to false.
											sendMessage(duerMessage, new ISendMessageFinishListener() {
												@Override
												public void messageSendStatus(
														MsgSendStatus msgSendStatus,
														DuerMessage duerMessage,
														JSONObject jsonObject) {
													if (msgSendStatus == ISendMessageFinishListener.MsgSendStatus.MSG_SENDSUCESS) {
														getSendImgStatus.b(true);

													} else {
														getSendImgStatus.b(false);
													}
												}
											});
										}
									}

								} else {
									getSendImgStatus.b(false);
								}
							} catch (Exception e) {
								getSendImgStatus.b(false);
								e.printStackTrace();
							}

						}
						return null;
					}
				});
			} else {
				getSendImgStatus.b(false);
			}
		} else {
			getSendImgStatus.b(false);
		}
	}

	/**
	 * Reads the file on a background task and starts ImageUploadManager from the continuation.
	 * Files over 1024 * 500 = 512000 bytes go through BitmapUtil first; for example, a 614400-byte
	 * file does, and a 300000-byte file is read as is. The bytes are Base64-encoded and then
	 * passed to Tools.getDisorderByte. A missing file or a null buffer yields null, the upload
	 * never starts, and the listener is not called.
	 */
	public void uploadImg(final String localFilePath,
						  final ImageUploadManager.ImageUploadListener imageUploadListener) {
		Task.a(new Callable<Object>() {

			@Override
			public Object call() {
				try {
					String filePath = localFilePath;

					File file = new File(localFilePath);

					if (file.exists()) {
						Log.i("MYLOG55", "FILE LEN:" + file.length());
						byte[] fileBuffer = null;

						if (file.length() > 1024 * 500) {
							BitmapUtil bitmapUtil = new BitmapUtil();
							fileBuffer = bitmapUtil.compressBitmapToBytes(
									filePath, 1000, 1000, 85);
						} else {
							fileBuffer = FileUtil.File2byte(filePath);
						}
						if (fileBuffer != null) {
							String base64File = Base64.encodeToString(fileBuffer, Base64.DEFAULT);
							byte[] disorderedFile = Tools
									.getDisorderByte(base64File);
							return disorderedFile;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}).b(new Continuation<Object, Object>() {
			@Override
			public Object then(Task<Object> mTask) throws Exception {

				try {
					if (mTask != null && mTask.getResult() != null) {
						Object filedata = mTask.getResult();

						byte[] file_byte = (byte[]) filedata;

						ImageUploadManager imageUploadManager = new ImageUploadManager(
								mContext, imageUploadListener);

						imageUploadManager.startUpload(file_byte);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				return null;
			}
		}, Task.b_3);
	}

	/**
	 * Builds the same clause as messageByServerIdOrClientMsgIdAndSubMsgId and acts only on an
	 * existing match. For a logged-in user the row is kept with msg_operation set to
	 * MessageOperationDelete, which listing queries and history re-sync respect. With no user id,
	 * the class-and-clause overload is used instead.
	 */
	public void delMessage(String server_id, String client_msg_id,
						   String sub_msg_id) {
		try {

			String queryCondition = "";

			if (!TextUtils.isEmpty(server_id)) {
				queryCondition = "server_id='" + escapeSql(server_id) + "'";
			}

			if (!TextUtils.isEmpty(client_msg_id)) {
				if (!TextUtils.isEmpty(queryCondition)) {
					queryCondition = "(" + queryCondition + " OR client_msg_id"
							+ "='" + escapeSql(client_msg_id) + "')";
				} else {
					queryCondition += "client_msg_id"
							+ "='" + escapeSql(client_msg_id) + "'";
				}
			}


			queryCondition += " AND sub_msg_id='" + escapeSql(sub_msg_id) + "'"
					+ " AND userid"
					+ "='" + escapeSql(getUserId()) + "'";

			List<DuerMessage> matchDuerMessageList = ChatDbManager
					.getFinalDb(mContext)
					.b(DuerMessage.class, queryCondition
					);

			if (matchDuerMessageList != null
					&& matchDuerMessageList.size() > 0) {
				DuerMessage duerMessage = matchDuerMessageList.get(0);
				if(!TextUtils.isEmpty(getUserId())){
					duerMessage.setMsg_operation(MessageOperationDelete);
					ChatDbManager.getFinalDb(mContext).a(duerMessage,
							queryCondition);
				}else{
					ChatDbManager.getFinalDb(mContext).a(DuerMessage.class, queryCondition);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Clears the user's rows and records the local time as the deletion time. It then asks the
	 * server, through a history request with time 0, for its own time and keeps that instead when
	 * it is non-zero. Finally it broadcasts ACTION_CLEAR_CHART_DATE. getHistory passes this time
	 * to later history requests.
	 */
	public void delAllMessage() {

		try {
			ChatDbManager.getFinalDb(mContext).a(DuerMessage.class,
					"userid='" + escapeSql(getUserId()) + "'"
			);


			setDelDataServerTime(System.currentTimeMillis());

			HistoryRequest historyRequest = new HistoryRequest(0);

			historyRequest.StartRequest(new RequestCallback() {
				@Override
				public void onRequestComplete(HttpResponse hr) {
                    try {
                        if (hr != null && hr.isSuccess() && hr.getResponseData() instanceof HistoryResponse) {
                            HistoryResponse historyResponse = (HistoryResponse) hr.getResponseData();
                            if(historyResponse != null){
                                long serverDateTime = historyResponse.getServerTime();

                                if (0 != serverDateTime) {
                                    setDelDataServerTime(serverDateTime);
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
			});

			Intent intent = new Intent();
			intent.setAction(ACTION_CLEAR_CHART_DATE);
			mContext.sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: user id "123" stores under "123del_data_server_time". It does nothing when not
	 * logged in.
	 */
	private void setDelDataServerTime(long daleTime) {
        try {
            String userId = getUserId();
            if (!TextUtils.isEmpty(userId)) {
                PreferenceUtil.saveLong(mContext, userId + KEY_DEL_DATA_SERVER_TIME, daleTime);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Returns 0 when not logged in or when nothing is stored. getHistory treats 0 as no deletion
	 * time.
	 */
	private long getDelDataServerTime() {
		String userId = getUserId();
		if (!TextUtils.isEmpty(userId)) {
			return PreferenceUtil.getLong(mContext, userId + KEY_DEL_DATA_SERVER_TIME,0);
		}
		return 0;
	}

	/**
	 * time is in seconds and is scaled to compare with sort_key in milliseconds. For example,
	 * 1700000000 gives sort_key <= 1700000000000, and 0 means no upper bound, so the newest page
	 * is read. The query takes the 20 newest shown rows, and the reverse returns them oldest
	 * first. It returns null if the query throws.
	 */
	public List<DuerMessage> getLocalHistory(long time) {

		List<DuerMessage> dbDuerMessageList = null;
		long sortKeyLimit = time * 1000;
		try {
			String sortQueryCondition = "";

			if (sortKeyLimit > 0) {
				sortQueryCondition = " AND sort_key <= "
						+ sortKeyLimit;
			}

			dbDuerMessageList = ChatDbManager
					.getFinalDb(mContext)
					.a(DuerMessage.class,
							"userid='" + escapeSql(getUserId()) + "'"
									+ " AND msg_operation = "
									+ MessageOperationShow
									+ sortQueryCondition,
							"sort_key desc, sub_msg_id desc, type asc limit "
									+ 20);

			if (dbDuerMessageList != null && dbDuerMessageList.size() > 0) {
				Collections.reverse(dbDuerMessageList);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return dbDuerMessageList;

	}


	/**
	 * Only a logged-in user triggers a network request. While one request is pending, further
	 * calls return without any callback. A user who is not logged in gets local history only, and
	 * only when time is non-zero.
	 */
	public void getHistory(final long time, final IGetHistoryListener getHistoryListener) {
        try{

            if (DuerSDKImpl.getLogin().isLogin()) {
                if (chatHistoryRequest == null) {
                    chatHistoryRequest = new HistoryRequest(time);
                    long del_data_server_time = getDelDataServerTime();
                    if (del_data_server_time > 0) {
                        chatHistoryRequest.setDelDataServerTime(del_data_server_time);
                    }

                    chatHistoryRequest.StartRequest(new RequestCallback() {
                        @Override
                        public void onRequestComplete(HttpResponse hr) {
                            // The field is cleared before the response is handled, so a later call
                            // can start a new request even if handling throws.
                            chatHistoryRequest = null;
                            try {
                                if (hr != null && hr.isSuccess()
                                        && hr.getResponseData() instanceof HistoryResponse) {
                                    HistoryResponse historyResponse = (HistoryResponse) hr
                                            .getResponseData();

                                    JSONArray historyJsonArray = historyResponse
                                            .getHistoryArray();

                                    // Server history is merged into the database first, and the
                                    // reply then comes from the local query, so deleted messages
                                    // and local-only messages follow the same rules as an offline
                                    // read.
                                    saveHistoryMessage(historyJsonArray);

                                    List<DuerMessage> dbDuerMessageList = getLocalHistory(time);

                                    if (getHistoryListener != null) {
                                        getHistoryListener
                                                .onGetHistoryResult(dbDuerMessageList);
                                    }
                                } else {
                                    // On failure, an initial load with time 0 gets no callback,
                                    // only the toast.
                                    if (time != 0) {
                                        List<DuerMessage> dbDuerMessageList = getLocalHistory(time);

                                        if (getHistoryListener != null) {
                                            getHistoryListener
                                                    .onGetHistoryResult(dbDuerMessageList);
                                        }

                                    }

                                    // The toast text differs depending on whether the device has a
                                    // network connection.
                                    if (NetWorkUtil.isNetworkConnected(mContext)) {
                                        Toast.makeText(
                                                mContext,
                                                "\u670d\u52a1\u5668\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Toast.makeText(
                                                mContext,
                                                "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }else {
                if (time != 0) {
                    List<DuerMessage> dbDuerMessageList = getLocalHistory(time);

                    if (getHistoryListener != null) {
                        getHistoryListener.onGetHistoryResult(dbDuerMessageList);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Each history bubble is stored with updateDb true, so existing rows are refreshed. The
	 * returned lists are not used.
	 */
	private void saveHistoryMessage(JSONArray matchHistoryArray) {
        try {
            if (matchHistoryArray != null && matchHistoryArray.length() > 0) {
                int historyCount = matchHistoryArray.length();
                for (int i = 0; i < historyCount; i++) {
                    JSONObject historyBubble = matchHistoryArray
                            .optJSONObject(i);

                    if (historyBubble != null) {
                        createBubbleMessageList(historyBubble, true);
                    }
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}

    /**
     * Despite the name, the query has no filter on result type. It returns every shown row for the
     * user with sort_key at or after startTime, which is in milliseconds, oldest first. A
     * startTime of 0 or less removes the lower bound.
     */
    public List<DuerMessage> getImageMessages(long startTime) {
        List<DuerMessage> dbDuerMessageList = null;

        try {
            String sortQueryCondition = "";

            if (startTime > 0) {
                sortQueryCondition = " AND sort_key >=  " + startTime;
            }

            dbDuerMessageList = ChatDbManager
                    .getFinalDb(mContext)
                    .a(DuerMessage.class,
                            "userid='" + escapeSql(getUserId()) + "'"
                                    + " AND msg_operation = "
                                    + MessageOperationShow
                                    + sortQueryCondition,
                            "sort_key asc, sub_msg_id asc, type desc");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbDuerMessageList;
    }

    /**
     * client_msg_id takes precedence over serverId, and either one is paired with subId. When both
     * are empty, the result is every shown row for the user, ordered only by type.
     */
    public List<DuerMessage> getSingleImageMessage(String msgid,String serverId,String subId) {
        List<DuerMessage> dbDuerMessageList = null;
        String sortQueryCondition = "";


        try {

            if (!TextUtils.isEmpty(msgid)) {
                sortQueryCondition = " AND client_msg_id = '" + escapeSql(msgid)+"' AND sub_msg_id = '" + escapeSql(subId) + "'";
            }else if (!TextUtils.isEmpty(serverId)) {
                sortQueryCondition = " AND server_id = '" + escapeSql(serverId)+"' AND sub_msg_id = '" + escapeSql(subId) + "'";
            }

            dbDuerMessageList = ChatDbManager
                    .getFinalDb(mContext)
                    .a(DuerMessage.class,
                            "userid='" + escapeSql(getUserId()) + "'"
                                    + " AND msg_operation = "
                                    + MessageOperationShow
                                    + sortQueryCondition,
                            " type asc");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbDuerMessageList;
    }

	/**
	 * Returns the first row matching server_id, sub_msg_id and the current user, or null when
	 * nothing matches or the query throws.
	 */
	public DuerMessage searchSingleMessage(String service,String subId) {
		try {
			String whereCondition = "";


            if (!TextUtils.isEmpty(service)) {
                whereCondition = "server_id='" + escapeSql(service) + "'";
            }

			whereCondition += " AND sub_msg_id='" + escapeSql(subId) + "'" + " AND "
                        + "userid='" + escapeSql(getUserId())
                        + "'";

            List<DuerMessage> matchDuerMessageList = ChatDbManager
                    .getFinalDb(mContext).b(DuerMessage.class, whereCondition);

            if (matchDuerMessageList != null
                    && matchDuerMessageList.size() > 0) {

                return matchDuerMessageList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}
}
