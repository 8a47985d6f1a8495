// Stands in for the billing SDK: a query for an order's state.
package com.sdk.commplatform.entry;

public class QueryPayment {
	private String tradeNo;
	private String thirdAppId;

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public void setThirdAppId(String thirdAppId) {
		this.thirdAppId = thirdAppId;
	}
}
