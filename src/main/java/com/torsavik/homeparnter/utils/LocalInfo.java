/*
 * Holds string names and one int as public static fields that are not final, so any code can
 * reassign them. USER_ID, USER_IS_REAL and USER_IS_CAR are used by LoginDirect and
 * LoginInterceptor as keys into the private preferences file named after the package.
 */
package com.torsavik.homeparnter.utils;

public class LocalInfo {

	public static String IS_WELCOME = "isWelcome";		//是否欢迎过
	
	public static int MSG_TIME = 60;		//验证码重发时间
	
	public static String USER_ID = "userId";		//用户id
	public static String USER_NAME = "userName";		//用户名称
	public static String USER_AGE = "userAge";
	public static String USER_REAL_NAME = "realName";
	public static String USER_PWD = "userPwd";		//用户密码
	public static String USER_TYPE = "userType";		//用户类型代码
	public static String USER_TYPE_NAME = "userTypeName";	//用户类型名称
	public static String USER_STATUS = "userStatus";		//用户状态代码
	public static String USER_STATUS_NAME = "userStatusName";			//用户状态名称
	public static String USER_PHONE = "userPhone";		//用户电话
	public static String USER_INVITE_CODE = "userInviteCode";	//邀请码
	public static String USER_IMAGE = "userImage";
	public static String USER_SEX = "userSex";
	/**
	 * LoginInterceptor treats every value except "0" as verified, including a missing key.
	 */
	public static String USER_IS_REAL = "userIsReal";	// 实名认证状态，0-未认证，1-已认证
	/**
	 * The same rule holds here: only a stored "0" counts as not verified.
	 */
	public static String USER_IS_CAR = "userIsCar";		// 车辆认证状态，0-未认证，1-已认证
	
	
	public static String OFFEN_CITY = "offenCity";	//常用城市
	public static String CURRENT_SELECT_CITY = "curCity";	//定位城市
	
	public static String CURRENT_LOCATION_LNG = "curLocationLng";	//经度
	public static String CURRENT_LOCATION_LAT = "curLocationLat";	//纬度
	public static String CURRENT_LOCATION_ADDRESS = "curLocationAddress";	//定位地址
	public static String CURRENT_LOCATION_CITY = "curLocationCity"; //定位城市
	public static String CURRENT_LOCATION_DISTRICT = "curLocationDistrict"; //定位县区
	
	public static String EXCEPTION_INFO = "excepInfo";	//异常信息
}
