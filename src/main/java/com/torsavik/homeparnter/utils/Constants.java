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
}
