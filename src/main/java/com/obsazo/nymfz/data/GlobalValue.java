/*
 * App-wide constants plus two mutable static fields for download state; the fragments send ID as
 * the app_id parameter of every server request they build.
 */
package com.obsazo.nymfz.data;

/**
 * 全局变量
 */
public class GlobalValue {
    //ID
    public static final int ID = 55;
    //应用名称
    public static final String APKNAME = "huobaoniao.apk";
    //下载目录名
    public static final String DOWNLOADDIR = "appfiles/apk";
    //正在下载
    public static boolean sIsDownLoadding = false;
    //下载应用ID
    public static long sDownApkId;
    //每次请求的数量
    public static final int COUNT = 40;
    public static final String NINGMENGID = "YOUR_NINGMENG_APP_ID";
}
