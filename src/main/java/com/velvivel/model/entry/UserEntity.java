/*
 * Mutable bean for one user's profile and points; id, name and phoneNumber can be set but have no
 * getter here, and age is kept as a string while sex is an int.
 */
package com.velvivel.model.entry;

/**
 * One user's profile and point totals that UserJSonParser reads from the "result" object.
 */
public class UserEntity {
	private int id;
	private String name;
	private String phoneNumber;
	private int sex;
	private String age;
	/**
	 * LoginActivity stores the three point totals as String.valueOf of these doubles, so 12.5
	 * stays "12.5" and 3 becomes "3.0".
	 */
	private double balancePoint;
	private double totalPoint;
	private double enablePoint;
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public double getBalancePoint() {
		return balancePoint;
	}
	public void setBalancePoint(double balancePoint) {
		this.balancePoint = balancePoint;
	}
	public double getTotalPoint() {
		return totalPoint;
	}
	public void setTotalPoint(double totalPoint) {
		this.totalPoint = totalPoint;
	}
	public double getEnablePoint() {
		return enablePoint;
	}
	public void setEnablePoint(double enablePoint) {
		this.enablePoint = enablePoint;
	}

}
