/*
 * A greenDAO entity that holds one stored chat message. greenDAO builds the table and the DAO from
 * the annotated fields, and the generated DAO fills and reads rows through these getters and
 * setters, so each persisted field needs both. Received and sent messages share one row shape, and
 * the location and area fields sit beside the text, file and voice fields in the same record.
 */
package com.gartevan.wecare.watch.chat;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One message of the chat kept on the phone (table ITEM_MODEL, see android.data.local.ItemModelDao). type picks the
 * bubble: 1001 received, 1002 sent. messageType is the kind of a received message as in WeChatAdapter; sendState
 * is one of WeChatAdapter's STATE_* values; time is epoch milliseconds as text.
 */
@Entity
public class ItemModel {
    /**
     * The key is a boxed Long so it can stay null until the first insert; greenDAO then assigns
     * the next autoincrement value and writes it back into the entity.
     */
    @Id(autoincrement = true)
    private Long id;
    private String content;
    private String icon;
    /**
     * The int fields are primitives, so greenDAO maps them to NOT NULL columns and a fresh object
     * stores 0 for any of them that was never set.
     */
    private int type;
    private int messageType;
    private String adultId;
    private String childId;
    /**
     * Kept as text, so SQL ordering on this column compares characters; millisecond strings of
     * equal length still sort in time order.
     */
    private String time;
    private String filepath;
    private int sendState;
    private int voiceTime;
    private String positionState;
    /**
     * Latitude and longitude are stored as the text given and must be parsed before any
     * arithmetic.
     */
    private String latitude;
    private String longitude;
    private String currAddress;
    private String deviceAlias;
    private String areaName;
    /**
     * Like the other String fields, the area name and radius may be null, and greenDAO stores null
     * as an empty column.
     */
    private String areaRadius;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getAdultId() {
        return adultId;
    }

    public void setAdultId(String adultId) {
        this.adultId = adultId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getPositionState() {
        return positionState;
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

    public String getCurrAddress() {
        return currAddress;
    }

    public void setCurrAddress(String currAddress) {
        this.currAddress = currAddress;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getAreaName() {
        return areaName;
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
