// Stands in for the billing SDK. It answers unpaid: only tests set answerPaid.
package com.sdk.commplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Commplatform {
	private static final Commplatform instance = new Commplatform();
	public static boolean answerPaid = false;
	private final Set<String> paidTradeNos = new HashSet<String>();
	private AppInfo appInfo;

	public static Commplatform getInstance() {
		return instance;
	}

	public void Init(int mode, AppInfo info, CallbackListener<Integer> listener) {
		boolean ok = info.getAppId() > 0 && info.getAppKey() != null && !info.getAppKey().isEmpty();
		appInfo = ok ? info : null;
		listener.callback(ok ? 0 : -9991, null);
	}

	// the store's products: products.txt, one a line: id|title|description|price|amount
	public void getSkuDetails(Context ctx, CallbackListener<List<SkuDetail>> listener) {
		if (appInfo == null) {
			listener.callback(-1, null);
			return;
		}
		List<SkuDetail> skus = new ArrayList<SkuDetail>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Commplatform.class.getResourceAsStream("/products.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\\|");
				SkuDetail sku = new SkuDetail();
				sku.productId = f[0];
				sku.title = f[1];
				sku.description = f[2];
				sku.price = f[3];
				sku.price_amount = Double.parseDouble(f[4]);
				skus.add(sku);
			}
		} catch (IOException e) {
			listener.callback(-2, null);
			return;
		}
		listener.callback(0, skus);
	}

	public int UniPayExt(Payment payment, Context ctx, CallbackListener<PayResult> listener) {
		if (answerPaid) {
			paidTradeNos.add(payment.getTradeNo());
			listener.callback(0, new PayResult());
		} else {
			listener.callback(-18003, null);
		}
		return 0;
	}

	public void queryPayment(QueryPayment query, Context ctx, CallbackListener<PaymentState> listener) {
		if (paidTradeNos.contains(query.getTradeNo())) {
			listener.callback(0, new PaymentState());
		} else {
			listener.callback(-18003, null);
		}
	}

	public void gameResumeOrExit(Activity activity, final CallbackListener<Integer> resume,
			final CallbackListener<Integer> exit) {
		new AlertDialog.Builder(activity).setMessage("Leave the game?")
				.setNegativeButton("Resume", (dialog, which) -> resume.callback(0, null))
				.setPositiveButton("Exit", (dialog, which) -> exit.callback(0, null)).show();
	}

	public void destroy() {
		appInfo = null;
	}
}
