/*
 * A mutable holder for a customer's ID number, ID type, mobile number and name, with a plain
 * getter and setter for each field and no validation or defaults, so each field starts null.
 */
package net.melmelor.ynpay.phoenix.sdk.entity;

/**
 * 授权用户名下的客户（乘车人）
 */
public class ACustomer {

	private String cardNo; // 证件号
	private String cardType; // 证件类型
	private String mobile; // 手机号
	private String name; // 姓名

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
