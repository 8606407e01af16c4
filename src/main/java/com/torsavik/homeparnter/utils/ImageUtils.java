/*
 * Decodes a local image file, shrunk by a power of two for display, and encodes a bitmap as PNG
 * bytes.
 */
package com.torsavik.homeparnter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class ImageUtils {

	// 显示用的最大边长，超过时按 2 的倍数缩小解码，避免内存溢出
	private static final int MAX_SIDE = 1280;

	/**
	 * 解码本地图片文件
	 */
	public static Bitmap url2Bitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For a 4000 by 3000 image the longest side divides to 4000, 2000, then 1000, so
		// sampleSize ends at 4.
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片转为 PNG 字节（分享的缩略图）
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
