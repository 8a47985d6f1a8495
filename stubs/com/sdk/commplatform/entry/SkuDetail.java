// Stands in for the billing SDK: a product of the store.
package com.sdk.commplatform.entry;

public class SkuDetail {
	public String productId;
	public String title;
	public String description;
	public String price;
	public double price_amount;
}
