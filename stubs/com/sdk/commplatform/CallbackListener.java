// Stands in for the billing SDK: how it answers a call.
package com.sdk.commplatform;

public interface CallbackListener<T> {
	void callback(int code, T result);
}
