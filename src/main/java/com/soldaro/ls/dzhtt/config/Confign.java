/*
 * Holds app-wide static settings: server base URLs, where each uses its default unless the
 * matching system property is set, plus a carousel timing value and a shared flag for stopping
 * polling.
 */
package com.soldaro.ls.dzhtt.config;

/**
 *         Config参数信息
 */
public class Confign {

	public static String urlTop = System.getProperty("urlTop", "http://203.0.113.10/ereb/");
	public static String urlNewsTop = System.getProperty("urlNewsTop", "http://203.0.113.10/erebnews/");
	public static String newsUrl = System.getProperty("newsUrl", "http://mobile.example/ereb/");
	// 图片URL
	public static String imageTop = System.getProperty("imageTop", "http://user.example/files/");
	// 漫播停留时间
	public static int setNavAminTime = 8000;
	// 是否停止轮询
	public static boolean isStopDown = false;

}
