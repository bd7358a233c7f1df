/*
 * Holds one alarm record as plain fields, each read and written through a getter and setter that
 * store and return the value unchanged, with no checks or defaults beyond Java's zero and null.
 * The int codes RZQ, RZD and RTY take the values named in DbConstant, while RNO, RID and MTY are
 * kept as strings. Nothing here keeps the fields consistent with one another, so callers must set
 * each one themselves.
 */
package com.bz.clock.db.dbo;

public class Alarmlist {
	// id本地起作用的主键
	private int id;
	// 漏接状态
	private int ringstate;
	// 闹钟标签RTB
	private String RTB;
	// 重复周期，取值见DbConstant.RZQ_*
	private int RZQ;
	// 重复标志，取值见DbConstant.RZD_*
	private int RZD;
	// 闹钟日期
	private String RDA;
	// 闹钟时间
	private String RTI;
	// 铃声名称
	private String ring;
	// 闹钟添加操作者ID
	private int UID;
	// 有些闹钟别人创建自己创建别人的登陆ID
	private int FID;
	// 闹钟类型0为自身闹钟1为朋友闹钟,9为关闭和约定时间
	private int RTY;
	// 闹钟记录ID
	private String RID;
	// 注意RNO是字符串
	private String RNO;
	// 同步标志
	private int synch;
	// 提醒对方是否确定
	private int RST;
	// 我的协商结果
	private int RIS;
	// 协商内容
	private String MTY;
	// 本地使用提醒时间
	private long nextring;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRingstate() {
		return ringstate;
	}

	public void setRingstate(int ringstate) {
		this.ringstate = ringstate;
	}

	public String getRTB() {
		return RTB;
	}

	/**
	 * The parameter differs from the field only in case (rTB against RTB), so the plain assignment
	 * reaches the field without this.; the other upper-case setters rely on the same.
	 */
	public void setRTB(String rTB) {
		RTB = rTB;
	}

	public int getRZQ() {
		return RZQ;
	}

	public void setRZQ(int rZQ) {
		RZQ = rZQ;
	}

	public String getRDA() {
		return RDA;
	}

	public void setRDA(String rDA) {
		RDA = rDA;
	}

	public String getRTI() {
		return RTI;
	}

	public void setRTI(String rTI) {
		RTI = rTI;
	}

	public int getRZD() {
		return RZD;
	}

	public void setRZD(int rZD) {
		RZD = rZD;
	}

	public String getRNO() {
		return RNO;
	}

	public void setRNO(String rNO) {
		RNO = rNO;
	}

	public int getUID() {
		return UID;
	}

	public void setUID(int uID) {
		UID = uID;
	}

	public int getFID() {
		return FID;
	}

	public void setFID(int fID) {
		FID = fID;
	}

	public int getRTY() {
		return RTY;
	}

	public void setRTY(int rTY) {
		RTY = rTY;
	}

	public String getRID() {
		return RID;
	}

	public void setRID(String rID) {
		RID = rID;
	}

	/**
	 * Returns 0 until setNextring is called, since an unset long field is zero.
	 */
	public long getNextring() {
		return nextring;
	}

	public void setNextring(long nextring) {
		this.nextring = nextring;
	}

	public String getRing() {
		return ring;
	}

	public void setRing(String ring) {
		this.ring = ring;
	}

	public int getSynch() {
		return synch;
	}

	public void setSynch(int synch) {
		this.synch = synch;
	}

	public int getRST() {
		return RST;
	}

	public void setRST(int rST) {
		RST = rST;
	}

	public int getRIS() {
		return RIS;
	}

	public void setRIS(int rIS) {
		RIS = rIS;
	}

	public String getMTY() {
		return MTY;
	}

	public void setMTY(String mTY) {
		MTY = mTY;
	}

}
