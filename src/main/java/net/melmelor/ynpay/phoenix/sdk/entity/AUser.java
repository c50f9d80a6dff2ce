/*
 * Plain holder for a user's access token, alias and customer list, read and written only through
 * getters and setters.
 */
package net.melmelor.ynpay.phoenix.sdk.entity;

import java.util.List;

public class AUser {

	private String accessToken;
	private String alias; // 用户名
	private List<ACustomer> customers; // 客户

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public List<ACustomer> getCustomers() {
		return customers;
	}

	public void setCustomers(List<ACustomer> customers) {
		this.customers = customers;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}
