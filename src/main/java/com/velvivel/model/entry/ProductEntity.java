/*
 * Mutable bean for one product; categoryID and name can be set but have no getter here, so only id
 * and price can be read back.
 */
package com.velvivel.model.entry;

/**
 * One product item that ProductListJSonParser reads from the "result" array.
 */
public class ProductEntity {
	private int id;
	private int categoryID;
	private String name;
	private double price;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}

}
