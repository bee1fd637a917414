/*
 * Mutable holder for one outgoing message request: query text and ids, image links, request origin
 * and intent, a local position and an image search result, each with a plain getter and setter.
 * Seven strings start as null: imMessageType, the three image links, contentType, request_from and
 * client_query_intent. The other strings start empty, except queryType, which is "1", and the two
 * coordinates start at 0.
 */
package com.baidu.duersdk.message;

import android.text.TextUtils;

/**
 * 发起消息体
 */
public class SendMessageData {
    private String query = "";
    private String queryType = "1";
    private String hintId = "";
    private String speechId = "";
    private String imMessageType;
    /**
     * Defaults to false; read through iswisecall() rather than a get- or is-prefixed getter.
     */
    private boolean iswisecall;
    private String remoteImgUrl;

    private String thumbnailImgUrl;
    private String oriImageUrl;

    private String contentType;

    /**
     * These two keep their underscore names in the accessors too, unlike the camel-cased fields
     * around them.
     */
    private String request_from;
    private String client_query_intent;

    /**
     * Local position fields; when never set, their defaults of an empty name and 0 coordinates are
     * returned unchanged.
     */
    private String localSystemName = "";
    private float localLongitude = 0;
    private float localLatitude = 0;
    private String imgsearch_result = "";
    private String serviceName = "";
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * A null or empty queryType reads as "11": after setQueryType(null) or setQueryType(""), this
     * returns "11", while a fresh object returns "1".
     */
    public String getQueryType() {
        if (TextUtils.isEmpty(queryType)) {
            return "11";
        }
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public String getHintId() {
        return hintId;
    }

    public void setHintId(String hintId) {
        this.hintId = hintId;
    }

    public String getSpeechId() {
        return speechId;
    }

    public void setSpeechId(String speechId) {
        this.speechId = speechId;
    }

    public String getImMessageType() {
        return imMessageType;
    }

    public void setImMessageType(String imMessageType) {
        this.imMessageType = imMessageType;
    }

    public boolean iswisecall(){
        return iswisecall;
    }
    public void setIswisecall(boolean iswisecall){
        this.iswisecall = iswisecall;
    }

    public String getRemoteImgUrl() {
        return remoteImgUrl;
    }

    public void setRemoteImgUrl(String remoteImgUrl) {
        this.remoteImgUrl = remoteImgUrl;
    }
    public String getThumbnailImgUrl() {
        return thumbnailImgUrl;
    }

    public void setThumbnailImgUrl(String thumbnailImgUrl) {
        this.thumbnailImgUrl = thumbnailImgUrl;
    }
    public String getOriImageUrl() {
        return oriImageUrl;
    }

    public void setOriImageUrl(String oriImageUrl) {
        this.oriImageUrl = oriImageUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    public String getRequest_from() {
        return request_from;
    }

    public void setRequest_from(String request_from) {
        this.request_from = request_from;
    }
    public String getClient_query_intent() {
        return client_query_intent;
    }
    /**
     * Stores into client_query_intent; the parameter name differs from the field and the getter.
     */
    public void setClient_query_intent(String query_intent) {
        this.client_query_intent = query_intent;
    }

    public String getLocalSystemName() {
        return localSystemName;
    }

    public void setLocalSystemName(String localSystemName) {
        this.localSystemName = localSystemName;
    }

    public float getLocalLongitude() {
        return localLongitude;
    }

    public void setLocalLongitude(float localLongitude) {
        this.localLongitude = localLongitude;
    }

    public float getLocalLatitude() {
        return localLatitude;
    }

    public void setLocalLatitude(float localLatitude) {
        this.localLatitude = localLatitude;
    }

    public String getImgsearch_result() {
        return imgsearch_result;
    }

    public void setImgsearch_result(String imgsearch_result) {
        this.imgsearch_result = imgsearch_result;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
