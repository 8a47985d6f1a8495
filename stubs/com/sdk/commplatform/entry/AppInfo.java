// Stands in for the billing SDK: the app's identity at init.
package com.sdk.commplatform.entry;

import android.content.Context;

public class AppInfo {
	private int appId;
	private String appKey;
	private Context ctx;
	private int versionCheckStatus;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setVersionCheckStatus(int versionCheckStatus) {
		this.versionCheckStatus = versionCheckStatus;
	}
}
