/*
 * Holds one device or child record as plain fields with a getter and setter for each. Ids, sizes
 * and type codes are ints that default to 0 when never set, createTime is a long, and the rest are
 * Strings that stay null until set. Requests elsewhere in this package carry the same values as
 * Strings: AlarmListReq's childId, and UpdateDeviceReq's child_height, child_weight, child_number
 * and device_alias. Code that moves data between this record and those requests has to convert
 * types and match names by hand.
 */
package android.data.entity;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be stored as a Serializable extra in an Android
 * Bundle or Intent. Every field is a String, int or long, so every field can be serialized.
 */
public class Childphone implements Serializable{

        private int versionType;
        private String clockState;
        private String providerCode;
        private String roleType;
        private int deviceType;
        private String paramStatus;
        private String deviceName;
        private int aliasChanged;
        private String deviceAlias;
        private String simCode;
        /**
         * This is an int here but the String childId of AlarmListReq and SendRecordFileReq. A
         * value taken from this record must be turned into text before it goes into one of those
         * requests.
         */
        private int childId;
        /**
         * childHeight and childWeight are ints here, while UpdateDeviceReq sends child_height and
         * child_weight as Strings, so updates need a conversion in both directions.
         */
        private int childHeight;
        private int childWeight;
        private String childEmail;
        private String childSex;
        private String qrcodeUrl;
        private String childVerify;
        private String childCode;
        /**
         * This is an int here, while the requests in this package carry adult_id as a String.
         */
        private int mainAdultId;
        private String loginPwd;
        /**
         * This is the only long field. Unset, it reads as 0.
         */
        private long createTime;
        private String loginId;
        private String childNumber;
        private String unclockPwd;
        private String childPwd;


    public void setAliasChanged(int aliasChanged) {
        this.aliasChanged = aliasChanged;
    }

    public int getAliasChanged() {
        return aliasChanged;
    }

    public void setChildCode(String childCode) {
        this.childCode = childCode;
    }

    public String getChildCode() {
        return childCode;
    }

    public void setChildEmail(String childEmail) {
        this.childEmail = childEmail;
    }

    public String getChildEmail() {
        return childEmail;
    }

    public void setChildHeight(int childHeight) {
        this.childHeight = childHeight;
    }

    public int getChildHeight() {
        return childHeight;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildNumber(String childNumber) {
        this.childNumber = childNumber;
    }

    public String getChildNumber() {
        return childNumber;
    }

    public void setChildPwd(String childPwd) {
        this.childPwd = childPwd;
    }

    public String getChildPwd() {
        return childPwd;
    }

    public void setChildSex(String childSex) {
        this.childSex = childSex;
    }

    public String getChildSex() {
        return childSex;
    }

    public void setChildVerify(String childVerify) {
        this.childVerify = childVerify;
    }

    public String getChildVerify() {
        return childVerify;
    }

    public void setChildWeight(int childWeight) {
        this.childWeight = childWeight;
    }

    public int getChildWeight() {
        return childWeight;
    }

    public void setClockState(String clockState) {
        this.clockState = clockState;
    }

    public String getClockState() {
        return clockState;
    }

    /**
     * The int argument is widened into the long field. Through this setter the stored value can
     * only fall within int range, even though the getter returns a long.
     */
    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setMainAdultId(int mainAdultId) {
        this.mainAdultId = mainAdultId;
    }

    public int getMainAdultId() {
        return mainAdultId;
    }

    public void setParamStatus(String paramStatus) {
        this.paramStatus = paramStatus;
    }

    public String getParamStatus() {
        return paramStatus;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setSimCode(String simCode) {
        this.simCode = simCode;
    }

    public String getSimCode() {
        return simCode;
    }

    public void setUnclockPwd(String unclockPwd) {
        this.unclockPwd = unclockPwd;
    }

    public String getUnclockPwd() {
        return unclockPwd;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public int getVersionType() {
        return versionType;
    }

}
