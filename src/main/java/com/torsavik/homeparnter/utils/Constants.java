package com.torsavik.homeparnter.utils;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class Constants {

	// 本地图片目录（压缩、裁剪后的图片），在外部存储根目录下
	public static final String LOCAL_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "HomeParnter";

	// 安装包名：检查更新和下载统计的应用编码、下载目录名，也是服务器上安装包文件名的前缀
	public static final String APK_NAME = "HomeParnter";

	// 微信开放平台的应用 AppID
	public static final String WX_APP_ID = "wx6b2e1c09a4d8f357";

	// QQ 互联的应用 APP ID
	public static final String QQ_APP_ID = "1106387250";

	// 出发时间可选的天数（今天、明天、后天及以后几天）
	public static final int DATES_SIZE = 7;

	// 出发时间可选的整点，不补零
	public static final String[] HOURS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
			"12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};

	// 出发时间可选的分钟，每10分钟一档
	public static final String[] MINS = {"0", "10", "20", "30", "40", "50"};
}
