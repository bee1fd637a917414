/*
 * Holds the fields of one voice statistics record: a speech identifier, the start and end times of
 * the speech, the send and receive times of a message, and a message log id and status. Each field
 * is a plain getter/setter pair with no validation. Times are longs that default to 0 and strings
 * default to empty, so no field is null unless a setter is passed null.
 */
package com.baidu.duersdk.voice.statistics;

public class LogInfoT105 {
    private String speechId = "";
    private long speechStartTime = 0;
    private long speechEndTime = 0;
    private long mesgSendTime = 0;
    private long mesgReceiveTime = 0;
    private String mesgLogId = "";
    private String mesgStatus = "";

    /**
     * Sets every field back to its declared default through the setters, so one instance can be
     * reused for the next record.
     */
    public void reSetInfo(){
        setSpeechId("");
        setSpeechStartTime(0);
        setSpeechEndTime(0);
        setMesgSendTime(0);
        setMesgReceiveTime(0);
        setMesgLogId("");
        setMesgStatus("");
    }

    public String getSpeechId() {
        return speechId;
    }

    public void setSpeechId(String speechId) {
        this.speechId = speechId;
    }

    public long getSpeechStartTime() {
        return speechStartTime;
    }

    public void setSpeechStartTime(long speechStartTime) {
        this.speechStartTime = speechStartTime;
    }

    public long getSpeechEndTime() {
        return speechEndTime;
    }

    public void setSpeechEndTime(long speechEndTime) {
        this.speechEndTime = speechEndTime;
    }

    public long getMesgSendTime() {
        return mesgSendTime;
    }

    public void setMesgSendTime(long mesgSendTime) {
        this.mesgSendTime = mesgSendTime;
    }

    public long getMesgReceiveTime() {
        return mesgReceiveTime;
    }

    public void setMesgReceiveTime(long mesgReceiveTime) {
        this.mesgReceiveTime = mesgReceiveTime;
    }

    public String getMesgLogId() {
        return mesgLogId;
    }

    public void setMesgLogId(String mesgLogId) {
        this.mesgLogId = mesgLogId;
    }

    public String getMesgStatus() {
        return mesgStatus;
    }

    public void setMesgStatus(String mesgStatus) {
        this.mesgStatus = mesgStatus;
    }
}
