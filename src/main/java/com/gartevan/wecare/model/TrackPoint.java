/*
 * Represents one reported device position, with coordinates, battery, signal, time and address all
 * held as strings, and turns server JSON into such points. getTrackPoints builds a list from a
 * JSON array, getTrackPoint builds a single point from one response object and can attach an
 * earlier GPS fix as a GpsPoint, and getTrackPoints_test returns a random point without reading
 * its input. Both parsers turn the reported time into epoch milliseconds held as a string, falling
 * back to the current time. The nested Table lists the columns of a trackpoint table, which cover
 * only part of the fields.
 */
package com.gartevan.wecare.model;

import com.gartevan.wecare.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackPoint implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Codes for the kind of report behind a position; the parsers in this class never compare
     * against them.
     */
    public static final String POSTYPE_FIRST_LOCATION = "0";//首次获得位置
    public static final String POSTYPE_PERIOD_LOCATION = "1";//定期定时回报位置
    public static final String POSTYPE_INITIATIVE_LOCATION = "2";//主动定位gps
    public static final String POSTYPE_SOS_LOCATION = "3";//sos回报位置
    public static final String POSTYPE_TIMING_LOCATION = "5";//定时定位
    public static final String POSTYPE_REALTIME_LOCATION = "6";//实时定位
    public static final String POSTYPE_ONTIME_LOCATION = "7";//即刻定位
    public static final String POSTYPE_LOW_LOCATION = "8";//低电回报
    public static final String POSTYPE_IN_AREA = "9";//进入电子围栏
    public static final String POSTYPE_OUT_AREA = "10";//离开电子围栏
    public static final String POSTYPE_GET_POSITION_INFO = "4";//查询位置信息

    private int id;
    private String latitude;//纬度
    private String longitude;//经度
    private String power;//电量
    private String signal;//信号
    private String postionType;//定位类型 （新定、基站、gps、sos、定时定位、实时定位、电子围栏...）
    private String time;//时间
    private String address;//地址
    /**
     * Both parsers fill this with the point_type they work with, as a decimal string.
     */
    private String pointType;
    /**
     * Only the ten-argument constructor sets posType; the JSON parsers leave it null.
     */
    private String posType;
    private String childId;
    /**
     * device_alias, needCorrect and aliasChanged have no Table column and are filled only by
     * getTrackPoints, from the device_alias, need_correct and alias_changed keys.
     */
    private String device_alias;//设备别名

    private String needCorrect;
    private String aliasChanged;

    /**
     * Column names for the trackpoint table. The _id column is autoincrement, so inserts can leave
     * it out; the alias and correction fields and preGpsPoint have no column.
     */
    public static class Table {
        public static final String TABLE_NAME = "trackpoint";
        public static final String _id = "_id";
        public static final String latitude = "latitude";
        public static final String longitude = "longitude";
        public static final String power = "power";
        public static final String signal = "signal";
        public static final String postionType = "postionType";
        public static final String time = "time";
        public static final String address = "address";
        public static final String pointType = "pointType";
        public static final String posType = "posType";
        public static final String childId = "childId";

        public static final String CREATE_TABLE = "create table if not exists " +
                TABLE_NAME + " ( " +
                _id + " Integer primary key autoincrement," +
                latitude + " text," +
                longitude + " text," +
                power + " text," +
                signal + " text," +
                postionType+" text,"+
                time + " text," +
                address + " text," +
                pointType + " text," +
                posType + " text," +
                childId + " text" +
                ")";
    }

    public String getDevice_alias() {
        return device_alias;
    }

    public void setDevice_alias(String device_alias) {
        this.device_alias = device_alias;
    }

    public String getAliasChanged() {
        return aliasChanged;
    }

    public void setAliasChanged(String aliasChanged) {
        this.aliasChanged = aliasChanged;
    }

    public String getNeedCorrect() {
        return needCorrect;
    }

    public void setNeedCorrect(String needCorrect) {
        this.needCorrect = needCorrect;
    }

    public TrackPoint() {
    }

    /**
     * Sets the ten listed fields in parameter order, latitude before longitude; id stays 0 and the
     * alias, correction and preGpsPoint fields stay null.
     */
    public TrackPoint(String latitude, String longitude, String power,
                      String signal, String postionType, String time, String address, String pointType, String posType, String childId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.power = power;
        this.signal = signal;
        this.postionType = postionType;
        this.time = time;
        this.address = address;
        this.pointType = pointType;
        this.posType = posType;
        this.childId = childId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    /**
     * Accessors for postionType, pointType and childId use underscore names that differ from the
     * fields.
     */
    public String getPostion_type() {
        return postionType;
    }

    public void setPostion_type(String postion_type) {
        this.postionType = postion_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoint_type() {
        return pointType;
    }

    public void setPoint_type(String point_type) {
        this.pointType = point_type;
    }

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public String getChild_id() {
        return childId;
    }

    public void setChild_id(String child_id) {
        this.childId = child_id;
    }

    /**
     * Earlier GPS fix attached by getTrackPoint only when the response carries a non-null type;
     * otherwise null.
     */
    private GpsPoint preGpsPoint;

    /**
     * Plain carrier with public fields, filled directly from the gps-prefixed JSON keys.
     */
    public static class GpsPoint implements Serializable {
        private static final long serialVersionUID = 1L;
        public String gpspostion_time;
        public String gpslatitude;
        public String gpslongitude;
        public String gpsplace_memo;
    }

    public GpsPoint getPreGpsPoint() {
        return preGpsPoint;
    }

    public void setPreGpsPoint(GpsPoint preGpsPoint) {
        this.preGpsPoint = preGpsPoint;
    }

    /*
    ** 功能：解析服务器返回的轨迹点数据
    ** 参数：jsonArr 用户请求服务器接口返回的轨迹点json数组
    */
    public static List<TrackPoint> getTrackPoints(JSONArray jsonArr){
        // Stays null when jsonArr is null or empty, so callers get null rather than an empty list
        // and must check for it; a non-empty array whose elements all lack coordinates yields an
        // empty list.
        List<TrackPoint> trackPoints = null;
        // Fixed at 1, so every point reads signal_value and postion_time and is tagged with
        // pointType "1".
        int point_type = 1;
        if(jsonArr != null){
            if(jsonArr.length()>0){
                trackPoints = new ArrayList<TrackPoint>();
                JSONObject jsonObj;
                Terminal extra;
                for(int i=0; i<jsonArr.length(); i++){
                    extra = new Terminal();
                    // optJSONObject gives null for an element that is not a JSON object, and the
                    // optString calls below would then throw NullPointerException.
                    jsonObj = jsonArr.optJSONObject(i);
                    // optString gives an empty string for a missing key, which is what the
                    // coordinate check below tests for.
                    String latitude = jsonObj.optString("latitude");
                    String longitude = jsonObj.optString("longitude");
                    String postion_type = jsonObj.optString("postion_type");
                    String device_alias = jsonObj.optString("device_alias");
                    String aliasChanged = jsonObj.optString("alias_changed");
                    String needCorrect = jsonObj.optString("need_correct");
                    // Points without both latitude and longitude are skipped silently, so the list
                    // can be shorter than the array.
                    if(!latitude.equals("") && !longitude.equals("")){
                        String info = "";
                        if("2".equals(postion_type)){
                            info = longitude+","+latitude;
                        }
                        String address = jsonObj.optString("place_memo");
                        String signal = null;
                        String time;
                        if(point_type == 1){
                            signal = jsonObj.optString("signal_value");
                            time = jsonObj.optString("postion_time");
                        }else{
                            time = jsonObj.optString("create_time");
                        }
                        String power = jsonObj.optString("power_measure");
                        String child_id = jsonObj.optString("child_id");
                        TrackPoint tp = new TrackPoint();
                        tp.setLatitude(latitude);
                        tp.setLongitude(longitude);
                        tp.setAddress(address);
                        tp.setPostion_type(postion_type);
                        tp.setPower(power);
                        tp.setSignal(signal);
                        tp.setDevice_alias(device_alias);
                        tp.setAliasChanged(aliasChanged);
                        tp.setNeedCorrect(needCorrect);
                        // The time defaults to now in epoch milliseconds. A value of five or more
                        // characters that Tools.isNumeric accepts is kept as is, so "123456" stays
                        // "123456"; otherwise the minute pattern is tried before the seconds
                        // pattern, and if both return null, or the value has four characters or
                        // fewer such as "12", the current time stays.
                        String currTime = String.valueOf(new Date().getTime());
                        if(time != null && time.length() > 4){
                            String mTimeStr = time;
                            if(Tools.isNumeric(time)){
                                currTime = mTimeStr;
                            }else{
                                Date mDate = Tools.strToDate(mTimeStr, "yyyy-MM-dd HH:mm");
                                if(mDate != null){
                                    currTime = String.valueOf(mDate.getTime());
                                }else{
                                    mDate = Tools.strToDate(mTimeStr, "yyyy-MM-dd HH:mm:ss");
                                    if(mDate != null){
                                        currTime = String.valueOf(mDate.getTime());
                                    }
                                }
                            }
                        }
                        tp.setTime(currTime);
                        tp.setPoint_type(String.valueOf(point_type));
                        // An empty child_id leaves childId null rather than setting it to an empty
                        // string.
                        if(child_id != null && !child_id.equals("")){
                            tp.setChild_id(child_id);
                        }
                        trackPoints.add(tp);
                    }
                }
            }
        }
        return trackPoints;
    }

    /**
     * Ignores json and point_type and returns a list of exactly one point with postionType "1" and
     * random coordinates, longitude from 114.0 up to 114.1 and latitude from 22.53 up to 22.58;
     * every other field stays null and the list is only sized for five.
     */
    public static List<TrackPoint> getTrackPoints_test(JSONObject json,
                                                       int point_type) {
        List<TrackPoint> trackPoints = new ArrayList<TrackPoint>(5);
        for (int i = 0; i < 1; i++) {
            TrackPoint tp = new TrackPoint();
            double longitude =  (114.0 + Math.random()*0.1 );
            double latitude = (22.53 + Math.random()*0.05 );
            String lng = String.valueOf(longitude);
            String lat = String.valueOf(latitude);
            tp.setPostion_type("1");
            tp.setLongitude(lng);
            tp.setLatitude(lat);
            trackPoints.add(tp);
        }
        return trackPoints;
    }

    /**
     * Returns null when json is null or its state is not 0; optInt gives 0 for a missing state, so
     * an object without that key is parsed as a point. Unlike getTrackPoints it does not reject
     * empty coordinates and does not read the alias or correction keys.
     */
    public static TrackPoint getTrackPoint(JSONObject json, int point_type) {
        TrackPoint tp = null;
        if (json != null) {
            int state = json.optInt("state");
            if (state == 0) {
                String latitude = json.optString("latitude");
                String longitude = json.optString("longitude");
                String postion_type = json.optString("postion_type");
                String lng = "";
                if ("2".equals(postion_type)) {
                    lng = longitude + "," + latitude;
                }
                String address = json.optString("place_memo");
                String signal = null;
                String time;
                if (point_type == 1) {
                    signal = json.optString("signal_value");
                    time = json.optString("postion_time");
                } else {
                    time = json.optString("create_time");
                }
                String power = json.optString("power_measure");
                String child_id = json.optString("child_id");
                tp = new TrackPoint();
                tp.setLatitude(latitude);
                tp.setLongitude(longitude);
                tp.setAddress(address);
                tp.setPostion_type(postion_type);
                tp.setPower(power);
                tp.setSignal(signal);
                // Same time conversion as getTrackPoints, plus an age check on parsed date strings
                // only: a string date five minutes old is 300000 ms behind, over the 120000 ms
                // limit, so the point gets the current time, while a numeric time is kept however
                // old it is.
                String currTime = String.valueOf(new Date().getTime());
                if (time != null && time.length() > 4) {
                    String mTimeStr = time;
                    if (Tools.isNumeric(time)) {
                        currTime = mTimeStr;
                    } else {
                        Date mDate = Tools.strToDate(mTimeStr,
                                "yyyy-MM-dd HH:mm");
                        if (mDate != null) {
                            currTime = String.valueOf(mDate.getTime());
                        } else {
                            mDate = Tools.strToDate(mTimeStr,
                                    "yyyy-MM-dd HH:mm:ss");
                            if (mDate != null) {
                                currTime = String.valueOf(mDate.getTime());
                            }
                        }
                        // a position older than two minutes is stamped with the current time
                        long currentTimeMillis = System.currentTimeMillis();
                        if (mDate != null && currentTimeMillis - mDate.getTime() > 2 * 60 * 1000) {
                            currTime = String.valueOf(currentTimeMillis);
                        }
                    }
                }
                tp.setTime(currTime);
                tp.setPoint_type(String.valueOf(point_type));
                if (child_id != null && !"".equals(child_id)) {
                    tp.setChild_id(child_id);
                }
                // isNull is true for a missing key as well as a JSON null, so the GPS fix is
                // attached only when type is present with a value; the value of type itself is not
                // read, and missing gps keys become empty strings.
                if(!json.isNull("type")){
                    GpsPoint preGpsPoint = new GpsPoint();
                    preGpsPoint.gpslatitude = json.optString("gpslatitude");
                    preGpsPoint.gpslongitude = json.optString("gpslongitude");
                    preGpsPoint.gpsplace_memo = json.optString("gpsplace_memo");
                    preGpsPoint.gpspostion_time = json.optString("gpspostion_time");
                    tp.setPreGpsPoint(preGpsPoint);
                }
            }
        }
        return tp;
    }
}
