/*
 * Carries a user's id, name and phone, which FavoriteDao writes into UserModel and updates by
 * matching userId; it is Serializable, so Java serialization can write it out whole.
 */
package com.obdera.chinaacc.bank.caishui.user.recommend;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private String userId;
	private String userName;
	private String phone;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
