/*
 * Names the integer codes for alarm kind (RTY), repeat period (RZQ), repeat flag (RZD), handling
 * state (RST) and negotiation content (MTY). The codes in a group are not always consecutive: RTY
 * goes 0, 1, 9, RST skips 3 and MTY skips 9, so compare against the constants instead of counting
 * or indexing by them.
 */
package com.bz.clock.db.dbo;

public class DbConstant {
	// 闹钟类型0为自身闹钟1为朋友闹钟,9为关闭和约定时间
	public static final int RTY_MY = 0;
	public static final int RTY_TOME = 1;
	public static final int RTY_TOOTHER = 9;
	// 重复周期0按时间1按星期2对月3对年
	public static final int RZQ_TIME = 0;
	public static final int RZQ_WEEK = 1;
	public static final int RZQ_MONTH = 2;
	public static final int RZQ_YEAR = 3;
	// 重复标志0否1是
	public static final int RZD_NOT = 0;
	public static final int RZD_OK = 1;
	// 0未处理1已处理2拒绝4删除
	public static final int RST_UNHANDKE = 0;
	public static final int RST_HANDKE = 1;
	public static final int RST_REFUSE = 2;
	public static final int RST_DELETE = 4;
	// 协商内容类型
	public static final int MTY_DELETE = 0;
	public static final int MTY_OPEN_STOP = 1;
	public static final int MTY_RECIVE = 2;
	public static final int MTY_REFUSE = 3;
	public static final int MTY_UPDATE = 4;
	public static final int MTY_AGREE = 5;
	public static final int MTY_REFUSE_FRIEND = 6;
	public static final int MTY_UPDATE_FRIENDNAME = 7;
	public static final int MTY_UPDATE_MYNAME = 8;
	public static final int MTY_REFUSEALLTIME = 10;
	public static final int MTY_RINGNOTICE = 11;

}
