// Stands in for the billing SDK: what is bought.
package com.sdk.commplatform.entry;

public class BuyInfo {
	private int count;
	private String description;
	private String productId;
	private String productName;
	private double productPrice;
	private String serial;

	public void setCount(int count) {
		this.count = count;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
