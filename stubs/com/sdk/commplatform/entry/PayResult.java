// Stands in for the billing SDK: what a payment answers.
package com.sdk.commplatform.entry;

public class PayResult {
}
