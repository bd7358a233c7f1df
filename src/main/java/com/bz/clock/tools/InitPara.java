package com.bz.clock.tools;

/**
 * The fields after the keys are mutable statics shared by the whole process. They go back to these
 * initial values only when the process starts again.
 */
public class InitPara {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String QQ_ID = "YOUR_QQ_APP_ID";
	/**
	 * 服务器的地址
	 */
	public static final String URL = "http://pad.example:9610/";
	/**
	 * 数据加密的 加密秘钥
	 */
	public static final String REQUESTDES = "REQUEST_DES_KEY_PLACEHOLDER";

	public static final String RESPONSEDES = "RESPONSE_DES_KEY_PLACEHOLDER";
	/**
	 * 当前的网络是否链接
	 */
	public static boolean isconnect = true;// 初始设置为true 然后再做判断
	/**
	 * 当前的网络状态 wifi 和 3g
	 */
	public static String nettype = "";
	/**
	 * 当前的信息包的序列
	 */
	public static int sequence = 0;
	/**
	 * 用来判断当前button 是否可用 刚进闹钟列表是应该为真
	 */
	public static boolean click = true;

	/**
	 * 判断当前应用是否在链接服务器 或是其他 正在 上传或者下载信息
	 */
	public static boolean isconnecting = false;
}
