/*
 * A plain data holder for one user's profile, shop details and order-stage counts. Every field is
 * a String that is read and written only through its getter and setter pair. Nothing is checked,
 * converted or given a default, so each value stays null until a caller sets it. Because the
 * counts are text, code that needs a number must parse them itself.
 */
package com.garlanix.taozhubao.entity;

public class UserEntity {
	/**
	 * Kept as free text; this class does not limit it to any set of values.
	 */
	private String userType;
	private String userId;
	private String userImg;
	private String userName;
	private String shopLogo;
	/**
	 * The capital "ID" in the field name carries into its accessor names, getShopID and setShopID.
	 */
	private String shopID;
	
	/**
	 * These five counts are kept as text, not numbers, so a value such as "3" must be parsed
	 * before any comparison or sum; a value that was never set stays null.
	 */
	private String qty_toCart;//购物车
	private String qty_toPay;//待付款数量
	private String qty_toSend;//待发货
	private String qty_toAccept;//待收货
	private String qty_toBack;//退货退款
	
	/**
	 * Like the counts above, these two values are strings with no default value or format check.
	 */
	private String qty_toSumDay;
	private String qty_toCountDay;
	private String shopDesc;
	
	public String getQty_toAccept() {
		return qty_toAccept;
	}
	public void setQty_toAccept(String qty_toAccept) {
		this.qty_toAccept = qty_toAccept;
	}
	public String getQty_toBack() {
		return qty_toBack;
	}
	public void setQty_toBack(String qty_toBack) {
		this.qty_toBack = qty_toBack;
	}
	public String getQty_toPay() {
		return qty_toPay;
	}
	public void setQty_toPay(String qty_toPay) {
		this.qty_toPay = qty_toPay;
	}
	public String getQty_toSend() {
		return qty_toSend;
	}
	public void setQty_toSend(String qty_toSend) {
		this.qty_toSend = qty_toSend;
	}
	public String getQty_toCart() {
		return qty_toCart;
	}
	public void setQty_toCart(String qty_toCart) {
		this.qty_toCart = qty_toCart;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserImg() {
		return userImg;
	}
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getShopLogo() {
		return shopLogo;
	}
	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}
	public String getShopID() {
		return shopID;
	}
	public void setShopID(String shopID) {
		this.shopID = shopID;
	}
	public String getQty_toSumDay() {
		return qty_toSumDay;
	}
	public void setQty_toSumDay(String qty_toSumDay) {
		this.qty_toSumDay = qty_toSumDay;
	}
	public String getQty_toCountDay() {
		return qty_toCountDay;
	}
	public void setQty_toCountDay(String qty_toCountDay) {
		this.qty_toCountDay = qty_toCountDay;
	}
	public String getShopDesc() {
		return shopDesc;
	}
	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}
}
