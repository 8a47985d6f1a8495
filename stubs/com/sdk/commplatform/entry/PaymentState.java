// Stands in for the billing SDK: what a payment query answers.
package com.sdk.commplatform.entry;

public class PaymentState {
}
