/*
 * Builds the HTTP endpoint addresses the app uses, as string constants, when the class is
 * initialized. Three root domains are read from JVM system properties, each with a built-in
 * fallback. Every endpoint is then a plain string concatenation of serverDomain (through
 * domainDefault) with a fixed path. Most go through the shared "childphone/" prefix and its "ifc/"
 * pages, while the file server, product list and app-manage entries hang directly off the domain.
 * Because the fields are static and initialized in textual order, each root must be declared
 * before the constants that use it, and a property override only takes effect if it is set before
 * the class is first touched. Nothing here performs requests; callers just read the strings.
 */
package com.gartevan.wecare.utils;

/**
 * None of these values is a compile-time constant, because every chain starts from
 * System.getProperty or a non-final field. So javac does not inline them into callers, and the
 * first read of any field triggers this class's initialization, which evaluates every field
 * exactly once in declaration order.
 */
public class UrlInterface
{
    /**
     * Read once during class initialization from the system property wecare.localDomain, otherwise
     * the built-in default is used. Set it with -Dwecare.localDomain=... or System.setProperty
     * before the first access to any field of this class, because later property changes are not
     * picked up. Keep a trailing slash so the value has the same form as serverDomain.
     */
    public static final String localDomain = System.getProperty("wecare.localDomain", "http://203.0.113.10:8090/");
    /**
     * Every constant from domainDefault onward is built from this value, under the same read-once
     * rule as localDomain. The concatenation adds no separator, so the value must end in "/". With
     * the property set to "S/", URL_default becomes "S/childphone/" and URL_LOGIN becomes
     * "S/childphone/ifc/adultLogin.html". With "S" instead, the result would be "Schildphone/...".
     */
    public static final String serverDomain = System.getProperty("wecare.serverDomain", "http://app.kidwatch.example/");
    /** coordinate conversion service (GPS to the map's) */
    public static final String amapDomain = System.getProperty("wecare.amapDomain", "http://restapi.amap.com/");
    /** default domain */
    public static final String domainDefault = serverDomain;
    /** file server (default) */
    public static final String URL_FILE_SERVER = domainDefault + "file";
    /** default path of the childphone service */
    public static final String URL_default = domainDefault + "childphone/";
    /** 默认头像路径 */
    public static final String URL_HEAD_DEFAULT = URL_default
            + "img/userinfo/";
    /**
     * login
     */
    public static final String URL_LOGIN = URL_default
            + "ifc/adultLogin.html";
    /**
     * xinge
     */
    public static final String URL_XINGE = URL_default
            + "ifc/judeAdultXinge.html";
    /** 定位URL */
    public static final String URL_LOCATING = URL_default
            + "ifc/childPostion.html";
    /** 同步URL */
    public static final String URL_LOCATINGMODE = URL_default
            + "ifc/childPhonePostion.html";
    /**
     * exceptioninfo 上传详细定位信息
     */
    public static final String URL_EXCEPTIONINFO = URL_default
            + "ifc/exceptionInfo.html";
    /**
     * getPositionMsg 获取sos报警
     */
    public static final String URL_LOCATINGMSG = URL_default
            + "ifc/getPositionMsg.html";
    /**
     * sim
     */
    public static final String URL_SIM = URL_default
            + "ifc/adultChSDk.html";
    /** 上传轨迹URL */
    public static final String URL_TRACKS = URL_default
            + "ifc/trackInfoAll.html";
    /** 注册URL */
    public static final String URL_REGISTER = URL_default
            + "ifc/adultRegister.html";
    /** 忘记密码URL */
    public static final String URL_FORGET = URL_default
            + "ifc/findAdultPwd.html";
    /** 修改密码URL */
    public static final String URL_MODIFYPASSWORD = URL_default
            + "ifc/adultPwdModify.html";
    /** 上传运营商平台URL */
    public static final String URL_PLATFORM = URL_default
            + "ifc/updateAdultPlatform.html";
    /** 修改用户资料URL */
    public static final String URL_SETUSERINFO = URL_default
            + "ifc/adultInfoModify.html";
    /** 初始化用户资料URL */
    public static final String URL_INITUSERINFO = URL_default
            + "ifc/initAdultInfo.html";
    /** 修改用户头像URL */
    public static final String URL_MODIFYHEADPORTRAITS = URL_default
            + "ifc/adultInfoImageModify.html";
    /** 家长绑定儿童设备URL */
    public static final String URL_BINDCHILD = URL_default
            + "ifc/bindChild.html";
    /** 家长获取绑定设备状态的URL */
    public static final String URL_BINDSTATE = URL_default
            + "ifc/childBandSwitch.html";
    /** 家长设置家长控制密码的URL */
    public static final String URL_PARENTSPASSWORD = URL_default
            + "ifc/adultControlPwd.html";
    /** 家长获取儿童列表信息URL */
    public static final String URL_CHILDLIST = URL_default
            + "ifc/childList.html";
    /** 儿童端数据上传URL */
    public static final String URL_CHILDDATAUPLOAD = URL_default
            + "ifc/childDataUpload.html";
    /** 家长控制儿童URL */
    public static final String URL_SETCHILDPHONE = URL_default
            + "ifc/adultControlPhone.html";
    /** 请求儿童端定位信息URL */
    public static final String URL_GETCHILDS = URL_default
            + "ifc/childPostionsByAdultId.html";
    /** 锁屏的URL */
    public static final String URL_LOCK_MANAGER = URL_default
            + "ifc/clientLockState.html";
    /** 获取锁屏时间，密码和锁屏解锁状态URL */
    public static final String URL_LOCK_STATEANDTIMEANDPASS = URL_default
            + "ifc/getClientLockStateAndTimeAndPass.html";
    /** 获取轮播图片的URL */
    public static final String URL_BANNER = URL_default
            + "ifc/clientAdvList.html";
    /** 家长推送SOS设置URL */
    public static final String URL_SETSOS = URL_default
            + "ifc/adultControlSOS.html";
    /** 上传开放幼儿园控制设置URL */
    public static final String URL_SETINCLASSDISABLE = URL_default
            + "ifc/childSchoolUse.html";
    /** 家长端游戏管控URL */
    public static final String URL_GAMECONTROL = URL_default
            + "ifc/childGameConfig.html";
    /** 初始化游戏管控URL */
    public static final String URL_INITGAMECONTROL = URL_default
            + "ifc/childGameInit.html";
    /** 家长端与儿童端控制设置状态URL */
    public static final String URL_ONTIMEONOFF = URL_default
            + "ifc/phoneShutdownOrUp.html";
    /** 获取定时开关机设置URL */
    public static final String URL_INITONTIMEONOFF = URL_default
            + "ifc/phonePowerTime.html";
    /** 家长端查询儿童端控制设置状态URL */
    public static final String URL_INITCHILDINITSETTING = URL_default
            + "ifc/initChildPhoneConfig.html";
    /** 初始化上传设置URL */
    public static final String URL_INITCHILDFOOTPRINTSETTING = URL_default
            + "ifc/initUploadSetting.html";
    /** 家长端查询课表儿童端控制设置信息URL */
    public static final String URL_COURSETIME = URL_default
            + "ifc/adultSchoolTimeList.html";
    /** 课表设置信息上传URL */
    public static final String URL_SUBMITCOURSETIME = URL_default
            + "ifc/addSchoolTime.html";
    /** 亲情号码信息上传URL */
    public static final String URL_DIALHOTKEYSETTINGS = URL_default
            + "ifc/childGuardConfig.html";
    /** 获取亲情号码信息URL */
    public static final String URL_INITDIALHOTKEYSETTINGS = URL_default
            + "ifc/childGuardInfo.html";
    /** 获取心率列表URL */
    public static final String URL_HEARTRATELIST = URL_default
            + "ifc/getClientHeartRateList.html";
    /** 发送提醒URL */
    public static final String URL_REMIND = URL_default
            + "ifc/sendRemindMsg.html";
    /** 设置录音监听URL */
    public static final String URL_RECORDLISTEN = URL_default
            + "ifc/recordListen.html";
    /** 设置在线听听URL */
    public static final String URL_VIDEOLISTEN = URL_default
            + "ifc/telnetVideo.html";
    /** 设置实时远程拍照URL */
    public static final String URL_TELNETPHOTO = URL_default
            + "ifc/telnetOperate.html";
    /** 远程图片URL */
    public static final String URL_TELNETPICTURE = URL_default
            + "ifc/telnetPicture.html";
    /** 获取防盗URL */
    public static final String URL_ANTILOST = URL_default
            + "ifc/avoidSteal.html";
    /** 意见反馈URL */
    public static final String URL_FEEDBACK = URL_default
            + "ifc/suggestInfo.html";
    /** 获取意见反馈列表URL */
    public static final String URL_FEEDBACK_LIST = URL_default
            + "ifc/getSuggestInfo.html";
    /** 产品列表URL */
    public static final String URL_PRODUST = domainDefault
            + "appls/produst_list.html";
    /** 获取远程开关设置URL */
    public static final String URL_CLIENT_SWITCH = URL_default
            + "ifc/adultReceiveState.html";
    /** 初始化远程开关设置URL */
    public static final String URL_CLIENT_SWITCHINIT = URL_default
            + "ifc/initAdultReceiveState.html";
    /** 推送电子围栏的URL */
    public static final String URL_CONTROLAREA = URL_default
            + "ifc/controlUseState.html";
    /** 删除电子围栏的URL */
    public static final String URL_DELAREASUPERVISE = URL_default
            + "ifc/delAreaSupervise.html";
    /** 对话限制URL */
    public static final String URL_COMMUNICATIONFIREWALL = URL_default
            + "ifc/childfirewallConfig.html";
    /** 增加电子围栏的URL */
    public static final String URL_ADDAREASUPERVISE = URL_default
            + "ifc/addAreaSupervise.html";
    /** 修改电子围栏的URL */
    public static final String URL_MODIFYAREASUPERVISE = URL_default
            + "ifc/modifyAreaSupervise.html";
    /** 电子围栏列表的URL */
    public static final String URL_LISTADULTAREA = URL_default
            + "ifc/listAdultArea.html";
    /** 获取电子围栏告警的URL */
	public static final String URL_PULLINGAREAALARM = URL_default
			+ "ifc/getWaringSupervise.html";
	/** 上传调度间隔时间的URL */
	public static final String URL_UPLOADINTERVALTIME = URL_default
			+ "ifc/uploadIntervalTime.html";
    /**
     * 添加闹钟
     */
    public static final String URL_ALARMCLOCK_ADD = URL_default
            + "ifc/addAlarm.html";
    /**
     * 修改闹钟
     */
    public static final String URL_ALARMCLOCK_UPDATA = URL_default
            + "ifc/updateAlarm.html";
    /**
     * 删除闹钟
     */
    public static final String URL_ALARMCLOCK_DELETE = URL_default
            + "ifc/deleteAlarm.html";
    /**
     * 获取闹钟列表
     */
    public static final String URL_ALARMCLOCK_LIST = URL_default
            + "ifc/getAlarmList.html";
    /**
     * 上传或删除儿童端采集返回的音频文件信息
     */
    public static final String URL_DELETECLIENTFILE = URL_default
            + "ifc/deleteClientFile.html";
    /**
     * 获取儿童端上传到平台或者已删除的图片、视频、音频等数据条数，用于儿童端判断是否删除数据
     */
    public static final String URL_PULLINGDATAPICTURE = URL_default
            + "ifc/getClientPictureMsg.html";
    /**
     * 获取儿童端上传到平台或者已删除的图片、视频、音频等数据条数，用于儿童端判断是否删除数据
     */
    public static final String URL_PULLINGDATAVIDEO = URL_default
            + "ifc/getClientMovieMsg.html";
    /**
     * 获取儿童端上传到平台或者已删除的图片、视频、音频等数据条数，用于儿童端判断是否删除数据
     */
    public static final String URL_PULLINGDATAAUDIO = URL_default
            + "ifc/getClientAudioMsg.html";
    /**
     * 查询所有注册号码
     */
    public static final String URL_QUERYADULTTOKEN = URL_default
            + "ifc/queryAdultToken.html";
    /**
     * 查询儿童端上传到服务器的图片url地址，并发送到推送服务器
     */
    public static final String URL_GETCLIENTPICTURELISTBYTIMESTAMP = URL_default
            + "ifc/getClientPictureListByTimestamp.html";
    /**
     * 查询儿童端上传到服务器的音频url地址，并发送到推送服务器
     */
    public static final String URL_GETCLIENTAUDIOLISTBYTIMESTAMP = URL_default
            + "ifc/getClientAudioListByTimestamp.html";
    /**
     * 查询儿童端上传到服务器的视频url地址，并发送到推送服务器
     */
    public static final String URL_GETCLIENTMOVIELISTBYTIMESTAMP = URL_default
            + "ifc/getClientMovieListByTimestamp.html";
    /**
     * 查询绑定的接口
     */
    public static final String URL_THIRDLOGIN = URL_default
            + "ifc/thirdLogin.html";
    /**
     * 绑定的接口
     */
    public static final String URL_THIRDBIND = URL_default
            + "ifc/thirdBind.html";
    /**
     * 解除绑定的接口
     */
    public static final String URL_CANCEL_THIRDBIND = URL_default
            + "ifc/cancelThirdBind.html";
    /**
     * 上传客户端软件列表
     */
    public static final String URL_SOFTWARE_RECOMMEND = URL_default
            + "ifc/softWareRecommend.html";
    /**
     * 家长拉取软件列表
     */
    public static final String URL_SOFTRECOMMENDLIST = URL_default
            + "ifc/softRecommendList.html";
    /**
     * 取消推荐列表
     */
    public static final String URL_CANCELRECOMEND_SOFT = URL_default
            + "ifc/cancelRecomendSoft.html";
    /**
     * 软件列表
     */
    public static final String URL_SOFTWARElIST = URL_default
            + "ifc/softWareList.html";
    /**
     * 删除sos设置
     */
    public static final String URL_DELETESOSSETTING = URL_default
            + "ifc/deleteSOSSetting.html";
    /**
     * 控制sos设置
     */
    public static final String URL_CONTROLSOSSETTING = URL_default
            + "ifc/controlSOSSetting.html";
    /**
     * 添加时间段
     */
    public static final String URL_ADDTIMEFRAME = URL_default
            + "ifc/addRoadTime.html";
    /**
     * 阻止时间段
     */
    public static final String URL_CONTROLTIMEFRAME = URL_default
            + "ifc/controlRoadTime.html";
    /**
     * 更新时间段
     */
    public static final String URL_UPDATETIMEFRAME = URL_default
            + "ifc/updateRoadTime.html";
    /**
     * 删除时间段
     */
    public static final String URL_DELETETIMEFRAME = URL_default
            + "ifc/deleteRoadTime.html";
    /**
     * 时间段列表
     */
    public static final String URL_TIMEFRAMES = URL_default
            + "ifc/adultRoadTimeList.html";
    /**
     * 保存配置信息
     */
    public static final String URL_SOS_SAVE = URL_default
            + "ifc/saveChildCfgMsg.html";
    /**
     * 查询SOS设置信息
     */
    public static final String URL_SOS_GET = URL_default
            + "ifc/getCfgMessage.html";
    /**
     * 增加SOS设置信息
     */
    public static final String URL_ADDSOSSETTING = URL_default
            + "ifc/addSOSSetting.html";
    /**
     * 获取SOS录音
     */
    public static final String URL_PULLINGSOSALARM = URL_default
            + "ifc/getSOSAudio.html";
    /**
     * 更新SOS设置信息
     */
    public static final String URL_UPDATESOSSETTING = URL_default
            + "ifc/updateSOSSetting.html";
    /**
     * 电池低电量提醒
     */
    public static final String URL_PULLINGLOWBATTERYALARM = URL_default
            + "ifc/getLowBatter.html";
    /**
     * 初始化SOS设置
     */
    public static final String URL_SOSINIT = URL_default
            + "ifc/adultSOSInit.html";
    /**
     * SOS设置列表
     */
    public static final String URL_ADULTSOSSETTINGLIST = URL_default
            + "ifc/adultSOSSettingList.html";
    /**
     * 删除娱乐时间段
     */
    public static final String URL_DEL_RECETION_TIME = URL_default
            + "ifc/deleteRecreationTime.html";
    /**
     * 控制娱乐时间段
     */
    public static final String URL_CONTROL_RECETION_TIME = URL_default
            + "ifc/controlRecreationTime.html";
    /**
     * 增加娱乐时间段
     */
    public static final String URL_ADD_RECREATION_TIME = URL_default
            + "ifc/addRecreationTime.html";
    /**
     * 更新娱乐时间段
     */
    public static final String URL_UPDATE_RECREATION_TIME = URL_default
            + "ifc/updateRecreationTime.html";

    /**
     * 版本监测
     */
    public static final String URL_VERSION_UPDATING = URL_default
            + "wecare.jsp";
    /**
     * 版本监测
     */
    public static final String URL_VERSION_UPDATING_EN = URL_default
            + "wecare_en.jsp";

    /**
     * 更新设备别名
     */
    public static final String URL_UPDATE_ALIAS = URL_default
            + "ifc/updateDeviceAlias.html";

    /**
     * 娱乐时间段列表
     */
    public static final String URL_SELECT_TIME_LIST = URL_default
            + "ifc/adultRecreationTimeList.html";

    /**
     * 获取未读计步警报信息
     */
    public static final String URL_PEDOMETER_FIND_DATA = URL_default
            + "ifc/findSportsData.html";

    /**
     * 保存计步用户信息
     */
    public static final String URL_PEDOMETER_SAVE_USERINFO = URL_default
            + "ifc/saveSportsUserInfo.html";

    /**
     * 查询用户基本信息
     */
    public static final String URL_PEDOMETER_FIND_USERINFO = URL_default
            + "ifc/findSportsUserInfo.html";

    /**
     * 保存解锁密码
     */
    public static final String URL_SAVE_CHILD_UNCLOCKPWD = URL_default
            + "ifc/saveChildUnclockPwd.html";
    /**
     * 获取解锁密码
     */
    public static final String URL_GET_CHILD_UNCLOCKPWD = URL_default
            + "ifc/getChildUnclockPwd.html";
    /**
     * 发送密码验证
     */
    public static final String URL_MONITORdEVICE = URL_default
            + "ifc/monitorDevice.html";

    /**
     * The thermometer endpoints follow the same URL_default + "ifc/" pattern as the entries above,
     * so they move together when wecare.serverDomain is overridden. For a root of "S/" this one
     * resolves to "S/childphone/ifc/saveTemperature.html".
     */
    public static final String URL_THERMOMETER_SAVE = URL_default
            + "ifc/saveTemperature.html";

    /**
     * This is the query counterpart of URL_THERMOMETER_SAVE and differs only in the page name,
     * queryTemperature.html. Both are frozen at class initialization, so they always share the
     * same root.
     */
    public static final String URL_THERMOMETER_QUERY = URL_default
            + "ifc/queryTemperature.html";

    /**
     * The health-user pages start their path with "ifc/" and no leading slash, because URL_default
     * already ends in "/". Adding a leading slash here would produce a double slash in the final
     * address.
     */
    public static final String URL_THERMOMETER_SAVE_USER = URL_default
            + "ifc/saveHealthUserInfo.html";

    /**
     * The page name ends in "All" (findHealthUserInfoAll.html), unlike the pedometer lookup
     * URL_PEDOMETER_FIND_USERINFO (findSportsUserInfo.html). The two constants have parallel names
     * but point at separate endpoints and are not interchangeable.
     */
    public static final String URL_THERMOMETER_FIND_USER = URL_default
            + "ifc/findHealthUserInfoAll.html";

    /**
     * This is the delete page for the same health-user records and shares the URL_default prefix.
     * For a root of "S/" it resolves to "S/childphone/ifc/deleteHealthUserInfo.html".
     */
    public static final String URL_THERMOMETER_DELETE_USER = URL_default
            + "ifc/deleteHealthUserInfo.html";

    /**
     * Version path segment for the three URL_GET_APP_* fields, and it must stay declared above
     * them. Referring to a static field by simple name in an earlier field's initializer is an
     * illegal forward reference and will not compile. The field is not final, but those fields
     * copy its value during class initialization, so assigning it later does not change them.
     */
    private static String app_manger_local = "app/v1/";
    /**
     * Built straight from domainDefault, skipping the "childphone/" prefix that almost every other
     * endpoint uses. A root of "S/" gives "S/app/v1/appmanage/list/". Like its two siblings it
     * ends in "/", so any text a caller appends becomes the next path segment with no extra
     * separator.
     */
    public static final String URL_GET_APP_MANGER_LIST = domainDefault + app_manger_local
            + "appmanage/list/";
    /**
     * Same construction as the list URL, with only the last segment changed: a root of "S/" gives
     * "S/app/v1/appmanage/command/".
     */
    public static final String URL_GET_APP_COMMAND = domainDefault + app_manger_local
            + "appmanage/command/";
    /**
     * A root of "S/" gives "S/app/v1/appmanage/detail/". The three app-manage URLs differ only in
     * this final segment, so changing app_manger_local or the root moves all three together.
     */
    public static final String URL_GET_APP_DETAIL = domainDefault + app_manger_local
            + "appmanage/detail/";

    /**
     * 获取计步详情
     */
    public static final String URL_WALK_DETAIL =URL_default
            + "ifc/getWalkDetailInfo.html";
}
