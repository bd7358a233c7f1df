package com.bz.clock.db.dbo;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

/**
 * One phone contact and the state the server reports for its number.
 */
public class NumberInfo {
	/**
	 * Columns read from the contacts: 0 display name, 1 number, 2 photo id, 3 contact id.
	 */
	public static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	/**
	 * PHONES_PROJECTION is static, so the store makes no column of it. Its order fixes cursor
	 * indexes 0-3. A long id is filled by save through widening.
	 */
	private long id;
	private String name;
	private String number;
	// 服务器上的用户ID
	private int nid;
	// 添加、邀请或已添加
	private String state;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
