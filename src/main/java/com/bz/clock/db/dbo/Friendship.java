package com.bz.clock.db.dbo;

/**
 * One friend row. type: 9 the user's own row, 0 friend not allowed to send alarms, 1 allowed, 2
 * request refused, 3 request sent, 4 request received.
 */
public class Friendship {
	/**
	 * Field names are the column names, so renaming a field breaks where strings such as "type=9".
	 * id has no setter; only the store fills it.
	 */
	private int id;
	// 好友的服务器ID
	private int uid;
	private String name;
	// 好友备注
	private String remarks;
	private int type;
	// 好友申请的序号
	private String FSE;
	// 验证信息
	private String UC;
	private String PHONE;
	// 待同步的协商内容类型，如"5,7"
	private String MTY;
	// 同步标志
	private int synch;

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFSE() {
		return FSE;
	}

	public void setFSE(String fSE) {
		FSE = fSE;
	}

	/**
	 * UC and synch have no getter; the store reads fields directly by reflection.
	 */
	public void setUC(String uC) {
		UC = uC;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}

	public String getMTY() {
		return MTY;
	}

	public void setMTY(String mTY) {
		MTY = mTY;
	}

	public void setSynch(int synch) {
		this.synch = synch;
	}

}
