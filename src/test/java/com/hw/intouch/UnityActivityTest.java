/*
 * Tests UnityActivity's static calls against the Commplatform and UnityPlayer classes in this
 * document. What the game is sent is read back from the UnitySendMessage log, stored orders from
 * PaymentTableAdapter, and toasts and dialogs from Robolectric shadows. launch runs before each
 * test: it clears two statics and builds a new activity. Work posted to the main thread is checked
 * only after idle().
 */
package com.hw.intouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.hw.complatform.database.PaymentTableAdapter;
import com.sdk.commplatform.Commplatform;
import com.sdk.commplatform.entry.Payment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
	private ActivityController<UnityActivity> controller;
	private UnityActivity activity;

	@Before
	public void launch() {
		// Building a new activity does not reset these statics, so they are cleared here before
		// each test.
		UnityActivity.list_temp_sku = null;
		Commplatform.answerPaid = false;
		controller = Robolectric.buildActivity(UnityActivity.class).setup();
		activity = controller.get();
	}

	// what the game was sent by this method, in order
	private static List<String> sent(String method) {
		// Matches the "object.method: message" log format; for example, "SochoSdk.OnPaySuccess:
		// coins100;T1" yields "coins100;T1".
		String prefix = "SochoSdk." + method + ": ";
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			if (item.msg.startsWith(prefix)) {
				messages.add(item.msg.substring(prefix.length()));
			}
		}
		return messages;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the trade number, the part after ';' in the last OnPaySuccess message. It leaves
	 * answerPaid true for the rest of the test.
	 */
	private static String payPaid(String productId) {
		Commplatform.answerPaid = true;
		UnityActivity.pay(productId);
		idle();
		List<String> paid = sent("OnPaySuccess");
		return paid.get(paid.size() - 1).split(";")[1];
	}

	@Test
	public void initShowsSuccessTellsGameAndLoadsProducts() {
		UnityActivity.onInit("1001", "key");
		assertTrue(ShadowToast.showedToast(" INIT SUCCESS !"));
		// Expects exactly one message, with empty text.
		assertEquals(List.of(""), sent("InitPaySucess"));
		assertTrue(UnityActivity.isInitPay);
	}

	@Test
	public void initRefusedShowsFailureAndTellsGameNothing() {
		// Commplatform.Init refuses an app id that is not above zero, so "0" fails.
		UnityActivity.onInit("0", "key");
		assertTrue(ShadowToast.showedToast("Game init failed!"));
		assertTrue(sent("InitPaySucess").isEmpty());
		assertFalse(UnityActivity.isInitPay);
	}

	@Test
	public void skuInfoGivesPriceOrNothing() {
		UnityActivity.onInit("1001", "key");
		assertEquals("Cost:$3.99", UnityActivity.getSkuInfo("coins500"));
		// An unknown product gives an empty string, not null.
		assertEquals("", UnityActivity.getSkuInfo("unknown"));
	}

	@Test
	public void payUnpaidFailsAndRemovesOrderPaidDeliversAndKeepsIt() {
		UnityActivity.onInit("1001", "key");
		// With answerPaid false the payment is refused, and the order stored for it is gone
		// afterwards.
		UnityActivity.pay("coins100");
		idle();
		assertTrue(ShadowToast.showedToast("Sorry, Purchase Failed ! Please try again!"));
		assertTrue(PaymentTableAdapter.query(activity).isEmpty());

		// Only the paid order is sent, and its row stays until the game confirms it; the amount is
		// compared with delta 0.
		String tradeNo = payPaid("coins100");
		assertEquals(List.of("coins100;" + tradeNo), sent("OnPaySuccess"));
		List<Payment> stored = PaymentTableAdapter.query(activity);
		assertEquals(1, stored.size());
		assertEquals(tradeNo, stored.get(0).getTradeNo());
		assertEquals(0.99, stored.get(0).getAmount(), 0);
	}

	@Test
	public void payWithoutProductStoresNothing() {
		UnityActivity.pay("coins100");
		assertTrue(ShadowToast.showedToast("no product is Exist ! Please wait!"));
		// Clears recorded toasts, so the next check concerns the second pay only.
		ShadowToast.reset();
		UnityActivity.onInit("1001", "key");
		UnityActivity.pay("unknown");
		assertTrue(ShadowToast.showedToast("no product is Exist ! Please wait!"));
		assertTrue(PaymentTableAdapter.query(activity).isEmpty());
	}

	@Test
	public void initDeliversPaidOrdersAgainAndRemovesFailedOnes() {
		UnityActivity.onInit("1001", "key");
		String tradeNo = payPaid("coins500");
		Payment unpaid = new Payment();
		unpaid.setTradeNo("never-paid");
		// A row whose trade number was never paid, so Commplatform's query for it is refused.
		PaymentTableAdapter.insert(activity, unpaid);

		// A new activity reads the same database file, so both rows outlive the first activity.
		controller.destroy();
		Robolectric.buildActivity(UnityActivity.class).setup();
		UnityActivity.onInit("1001", "key");
		idle();
		// The paid order is sent twice in all, once by payPaid and again when init goes over
		// stored orders, while the unpaid row is removed, leaving one row.
		assertEquals(List.of("coins500;" + tradeNo, "coins500;" + tradeNo), sent("OnPaySuccess"));
		assertEquals(1, PaymentTableAdapter.query(activity).size());

		// Once the game confirms the order, a further init finds no rows and sends nothing, so the
		// count stays at two.
		UnityActivity.deleteOrderId(tradeNo);
		UnityActivity.onInit("1001", "key");
		idle();
		assertEquals(2, sent("OnPaySuccess").size());
		assertTrue(PaymentTableAdapter.query(activity).isEmpty());
	}

	@Test
	public void toastTextShowsText() {
		UnityActivity.ToastText("hello there");
		idle();
		assertEquals("hello there", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitAsksAndResumeKeepsRunning() {
		UnityActivity.OnQuit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Resume is the negative button of the dialog that Commplatform shows.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The resume callback's result is seen only through its log line under tag TestHWBilling.
		assertTrue(ShadowLog.getLogsForTag("TestHWBilling").stream()
				.anyMatch(item -> item.msg.equals("resumeListener result = 0")));
		assertFalse(activity.isFinishing());
	}
}
