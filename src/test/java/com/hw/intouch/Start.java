/*
 * Drives UnityActivity by hand. main runs the single JUnit test, and run builds the activity, then
 * handles one input line at a time until standard input ends. Each line either calls a static
 * UnityActivity method by reflection or clicks a button of the latest alert dialog. After each
 * line the main looper is drained, then new toasts and any newly shown dialog are printed. Output
 * for a line therefore appears only after the work it posted has run.
 */
package com.hw.intouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

// The start: Android launches UnityActivity (under Robolectric), then the game's calls come from standard input,
// one a line: a public static method of UnityActivity and its String arguments, or "tap <button text>".
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Order in which dialog buttons are printed and searched by tap.
	 */
	private static final int[] BUTTONS = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE };

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exit code is 0 only when the test passed; each failure's trace is printed first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output, including the UnitySendMessage lines, to standard output.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(UnityActivity.class).setup();
		// A list of every toast shown so far; toastsSeen is the index of the first one not yet
		// printed.
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		int toastsSeen = 0;
		// The last dialog printed, so a dialog that stays open is not printed again on later
		// lines.
		AlertDialog dialogSeen = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			// Splits off the first word only. For example, "tap Exit" gives "tap" and "Exit". An
			// empty line gives a single empty word and is skipped.
			String[] words = line.trim().split("\\s+", 2);
			String rest = words.length > 1 ? words[1] : "";
			try {
				if (words[0].equals("tap")) {
					tap(ShadowAlertDialog.getLatestAlertDialog(), rest);
				} else if (!words[0].isEmpty()) {
					call(words[0], rest);
				}
			} catch (InvocationTargetException e) {
				System.out.println("error: " + e.getCause());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			// Runs work that the call posted to the main thread before toasts and dialogs are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			for (; toastsSeen < toasts.size(); toastsSeen++) {
				System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog is printed once and only while it shows, so one opened and closed within
			// the same line is not printed.
			if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
				dialogSeen = dialog;
				System.out.print("dialog: " + shadowOf(dialog).getMessage());
				for (int which : BUTTONS) {
					Button button = dialog.getButton(which);
					if (button != null && button.getText().length() > 0) {
						System.out.print(" [" + button.getText() + "]");
					}
				}
				System.out.println();
			}
		}
	}

	/**
	 * Takes the first public static method with this name whose parameters are all String. If
	 * several overloads match, getMethods gives no fixed order. Fewer words than parameters makes
	 * invoke throw, and run prints that as an error.
	 */
	private static void call(String name, String rest) throws Exception {
		for (Method method : UnityActivity.class.getMethods()) {
			int n = method.getParameterCount();
			if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
					&& List.of(method.getParameterTypes()).stream().allMatch(String.class::equals)) {
				// With split limit n the last argument keeps any further spaces. For example,
				// "onInit 1001 key" passes "1001" and "key", "ToastText hello there" passes "hello
				// there", and an empty rest still passes one empty string.
				Object result = method.invoke(null, (Object[]) (n == 0 ? new String[0] : rest.split("\\s+", n)));
				if (method.getReturnType() != void.class) {
					// Quoted, so an empty string shows as => "" and null shows as => "null".
					System.out.println("=> \"" + result + "\"");
				}
				return;
			}
		}
		System.out.println("error: UnityActivity has no call " + name);
	}

	private static void tap(AlertDialog dialog, String text) {
		for (int which : BUTTONS) {
			// With no dialog, or a hidden one, there is no button, so the search ends in the error
			// line. Button text must match exactly, case included.
			Button button = dialog != null && dialog.isShowing() ? dialog.getButton(which) : null;
			if (button != null && button.getText().toString().equals(text)) {
				button.performClick();
				return;
			}
		}
		System.out.println("error: no button " + text);
	}
}
