/*
 * Groups fixed string constants: device model identifiers, device type codes kept as the strings
 * "1" to "4", and Chinese display names for those types. The codes are strings, so they must be
 * compared with equals, not ==.
 */
package com.gartevan.wecare.model;

public class DeviceConfig {
	
	//deviceModel
	public static class DeviceModel{
		public static final String W08 = "w08";
		public static final String W006 = "w006";
		public static final String z06 = "z06";
		public static final String kd100 = "kd100";
		public static final String z12 = "z12";
	}
	
	public static class DeviceType{
		public static final String childPhone = "1";
		
		public static final String oldPhone = "2";
		public static final String personalLocator = "3";
		public static final String locationPhone = "4";
	}
	
	public static class DeviceTypeName{
		public static final String childPhone = "儿童机";
		public static final String oldPhone = "老人机";
		public static final String personalLocator = "个人定位器";
		public static final String locationPhone = "定位手表";
		/**
		 * Named after a model constant rather than a type code, unlike the other entries here.
		 */
		public static final String z12 = "小苹果";
	}
	
	
}
