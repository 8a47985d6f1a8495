/*
 * Keeps Payment orders as rows of one SQLite table: insert writes a row, query reads every row
 * back into new Payment objects, and deleteByOrderId removes the row with a given trade number.
 * Each call opens the database through open and closes it at the end of its try block, so no
 * connection is held between calls.
 */
package com.hw.complatform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sdk.commplatform.entry.Payment;

import java.util.ArrayList;

// The local table of orders, kept from just before they are paid until the game has credited them.
public class PaymentTableAdapter {
	private static final String TABLE = "payment";

	/**
	 * Builds a new helper on each call. onCreate runs only when payment.db has no table yet, and
	 * with version 1 onUpgrade is not called for a file already at version 1, so editing the
	 * CREATE TABLE here does not change an existing file.
	 */
	private static SQLiteDatabase open(Context ctx) {
		return new SQLiteOpenHelper(ctx, "payment.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// trade_no is the primary key, so a second row with the same trade number is
				// refused; the column order here is what query's indexes 0 to 5 rely on.
				db.execSQL("CREATE TABLE " + TABLE + " (trade_no TEXT PRIMARY KEY, product_id TEXT,"
						+ " subject TEXT, description TEXT, amount REAL, third_app_id TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static void insert(Context ctx, Payment payment) {
		ContentValues values = new ContentValues();
		values.put("trade_no", payment.getTradeNo());
		values.put("product_id", payment.getProductId());
		values.put("subject", payment.getSubject());
		values.put("description", payment.getDesc());
		values.put("amount", payment.getAmount());
		values.put("third_app_id", payment.getThirdAppId());
		try (SQLiteDatabase db = open(ctx)) {
			// insert returns -1 rather than throwing when a row is refused, for example on a
			// repeated trade_no, and that result is not read here.
			db.insert(TABLE, null, values);
		}
	}

	public static ArrayList<Payment> query(Context ctx) {
		ArrayList<Payment> orders = new ArrayList<Payment>();
		// Reads all columns with no filter or order. A NULL column gives null from getString and 0
		// from getDouble, as for a row holding only a trade number.
		try (SQLiteDatabase db = open(ctx);
				Cursor c = db.query(TABLE, null, null, null, null, null, null)) {
			while (c.moveToNext()) {
				Payment payment = new Payment();
				payment.setTradeNo(c.getString(0));
				payment.setProductId(c.getString(1));
				payment.setSubject(c.getString(2));
				payment.setDesc(c.getString(3));
				payment.setAmount(c.getDouble(4));
				payment.setThirdAppId(c.getString(5));
				orders.add(payment);
			}
		}
		return orders;
	}

	public static void deleteByOrderId(Context ctx, String tradeNo) {
		try (SQLiteDatabase db = open(ctx)) {
			// The trade number is a bound argument; a number with no row deletes nothing and
			// raises no error.
			db.delete(TABLE, "trade_no = ?", new String[] { tradeNo });
		}
	}
}
