/*
 * Holds one shipping address row as read from or written to DBAddress, with tag 1 marking the
 * default. It is Serializable so it can travel in an Intent or Bundle.
 */
package com.garlanix.taozhubao.entity;

import java.io.Serializable;

/**
 * 收货地址：tag为1表示默认地址
 */
public class AddressEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The database id; it stays 0 until set from a stored row.
	 */
	private int id;
	private int tag;
	/**
	 * Milliseconds as text, written by DBAddress.insert.
	 */
	private String addtime;
	private String address;
	private String name;
	private String phone;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
