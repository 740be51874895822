/*
 * Carries one chat message between the alarm list reply (which Gson reads into AlarmListResp) and
 * the chat screens; being Serializable, it can be put whole into an Intent or Bundle. Which fields
 * are filled depends on chatType: alarms use warnType, content and the position fields, and voice
 * messages use audioPath, voiceTime and sendState.
 */
package android.data.entity;

import java.io.Serializable;

/**
 * One message of the chat with the watch: an alarm the watch raised (chatType 0, warnType as in ChatAdapter) or a
 * voice message the parent sent (chatType 1, sendState one of ChatAdapter's STATE_* values). Times are epoch
 * milliseconds as text.
 */
public class AlarmContent implements Serializable {
    private String childId;
    /**
     * chatType is a primitive int, so a reply without it leaves 0, and the message is then taken
     * as an alarm.
     */
    private int chatType;
    private String createTime;
    private String warnType;
    private String content;
    private String audioPath;
    /**
     * Gson leaves this at 0 when the reply has no voice part.
     */
    private int voiceTime;
    /**
     * Also 0 when the reply has none, so a loaded message starts in whichever ChatAdapter state
     * equals 0.
     */
    private int sendState;
    private String positionState;
    /**
     * Coordinates are kept as text, and Gson's string adapter takes them whether the reply sends
     * numbers or strings.
     */
    private String latitude;
    private String longitude;
    private String currAddress;
    private String deviceAlias;
    private String areaName;
    /**
     * Kept as text like the coordinates, so it needs parsing before any arithmetic.
     */
    private String areaRadius;

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getWarnType() {
        return warnType;
    }

    public void setWarnType(String warnType) {
        this.warnType = warnType;
    }

    public String getContent() {
        return content;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public void setPositionState(String positionState) {
        this.positionState = positionState;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCurrAddress(String currAddress) {
        this.currAddress = currAddress;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaRadius() {
        return areaRadius;
    }

    public void setAreaRadius(String areaRadius) {
        this.areaRadius = areaRadius;
    }
}
