package com.example.camera;

import java.io.File;

/**
 * 注册界面建立的目录: 缓存目录, 文件目录, 照片目录"<缓存目录>/photo/"(裁剪结果存在这里)
 */
public final class AppDirs {
	public static File cacheDir;
	public static File filesDir;
	public static String photoDir;
}
