/*
 * Connects a Unity game to the Commplatform payment SDK through static methods that Unity calls
 * and that run their work on the UI thread of curContext. onInit starts the SDK; on success it
 * re-verifies any purchases still stored in the local payment table, and after any outcome it
 * loads the SKU list that pay and getSkuInfo read. pay looks up the cached SKU, records a pending
 * Payment locally before calling UniPayExt, and either reports "productId;serial" to Unity or
 * removes the record. The shared static fields require the activity's onCreate to have run before
 * any static entry point is called.
 */
package com.hw.intouch;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.hw.complatform.database.PaymentTableAdapter;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.Commplatform;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnityActivity extends UnityPlayerActivity {
	private static final String Pay_cancel = "the purchase canceled!";
	private static final String Pay_error = "Sorry, Purchase Failed ! Please try again!";
	private static final String TAG = "TestHWBilling";
	/**
	 * Set by the instance onCreate; every static entry point dereferences it, so a call made
	 * before the activity exists throws a NullPointerException.
	 */
	static Activity curContext;
	/**
	 * Set true while a UniPayExt call is outstanding, and cleared in its callback or when
	 * UniPayExt returns nonzero.
	 */
	static boolean isPaying = false;
	/**
	 * Becomes true only once a non-empty SKU list arrives; pay checks it only to show a wait
	 * message.
	 */
	static boolean isInitPay = false;

	/**
	 * Filled at most once by getAllSkuDetails; while it is null, every lookup finds nothing.
	 */
	static List<SkuDetail> list_temp_sku = null;
	/**
	 * Kept from initSDK so that checkPay and pay can send it, as a string, as the third-party app
	 * id.
	 */
	static int temp_appId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		curContext = this;
		// Static fields outlive an activity instance in the same process, so a recreated activity
		// reports not ready until the SKU list loads again.
		isInitPay = false;
	}

	public static void onCreate(Activity _context) {
		_context.runOnUiThread(new Runnable() {
			public void run() {				
				
			}
		});
	}

	public static void onInit(String _appId_str, final String _appKey) {
		// Parsed on the caller's thread, so a non-numeric id throws NumberFormatException before
		// anything is scheduled.
		final int _appId_temp = Integer.parseInt(_appId_str);
		curContext.runOnUiThread(new Runnable() {
			public void run() {
				UnityActivity.initSDK(_appId_temp, _appKey);
			}
		});
	}

	private static void initSDK(int appid, String appkey) {		
		
		// log the current proxy configuration
		ProxySelector defaultProxySelector = ProxySelector.getDefault();
		List<Proxy> proxyList = null ;
		try {
			// Used only for logging; a URISyntaxException leaves the list null, and the log step
			// is skipped.
			proxyList = defaultProxySelector.select(new URI("http://www.google.it"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if (proxyList != null && proxyList.size() > 0) {
			Proxy proxy = proxyList.get(0);
			Log.d(TAG, "Current Proxy Configuration: " + proxy.toString());
		}

		AppInfo appInfo = new AppInfo();
		appInfo.setAppId(appid);
		appInfo.setAppKey(appkey);
		appInfo.setCtx(curContext);
		temp_appId = appid;
		appInfo.setVersionCheckStatus(0);

		Commplatform.getInstance().Init(0, appInfo,
				new CallbackListener<Integer>() {
					public void callback(int code, Integer result) {
						// On code 0, stored orders are re-verified before Unity is told that
						// initialization succeeded.
						if (code == 0) {
							Log.i(TAG, "Init COM_PLATFORM_SUCCESS");
							
							Toast.makeText(curContext, " INIT SUCCESS !", Toast.LENGTH_LONG).show();														

							queryOrderInfo();
							
							String _params = "";
							
							// init pay is success
							UnityPlayer.UnitySendMessage("SochoSdk", "InitPaySucess", _params);							
							
						} else if (code == -9990) {
							Log.i(TAG, "Init COM_PLATFORM_ERROR_FORCE_CLOSE");
							
							Toast.makeText(
									curContext,
									"Game init or mandatoryUpdate failed, please close app and try again!",
									Toast.LENGTH_LONG).show();
							

						} else if (code == -9991) {
							Log.i(TAG,
									"Init COM_PLATFORM_ERROR_ONLINE_CHECK_FAILURE");
							
							Toast.makeText(curContext, "Game init failed!",
									Toast.LENGTH_LONG).show();

						} else {
							Log.i(TAG, "Init other");
							
							Toast.makeText(curContext, "Game init failed!" + code,
									Toast.LENGTH_LONG).show();
						}

						// Runs after every init outcome, including the failure branches.
						UnityActivity.getAllSkuDetails();

					}
				});

	}

	private static void queryOrderInfo() {
		curContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Each row is a purchase inserted before UniPayExt and not yet removed by a
				// failure, cancel or explicit delete.
				final ArrayList<Payment> orderList = PaymentTableAdapter.query(curContext);
				if (orderList != null && orderList.size() > 0) {
					for (Payment order : orderList) {						
						UnityActivity.checkEachPay(order);						
					}
					
					// Logs the first trade number and the count, after every order has been handed
					// to checkEachPay.
					Log.i(TAG, "have order table ........." + orderList.get(0).getTradeNo()+" size ="+orderList.size());
				}
			}
		});

	}

	private static void checkEachPay(final Payment order) {
		curContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityActivity.checkPay(order);
			}
		});
	}

	/**
	 * Builds a fixed one-item BuyInfo list with constant values.
	 */
	private static ArrayList<BuyInfo> getTestOrderInfo() {
		ArrayList<BuyInfo> list_temp = new ArrayList<BuyInfo>();

		BuyInfo _info1 = new BuyInfo();
		_info1.setCount(1);
		_info1.setDescription("info1");
		_info1.setProductId("11111");
		_info1.setProductName("info1-name");
		_info1.setProductPrice(11.0);
		_info1.setSerial("1111111");
		list_temp.add(_info1);

		return list_temp;
	}

	private static void checkPay(final Payment order) {

		try {
			// 查询到本地订单信息后，需要进行联网验证该订单
			QueryPayment queryPayment = new QueryPayment();
			// The server lookup is keyed by the trade number stored in the row and by the saved
			// app id.
			queryPayment.setTradeNo(order.getTradeNo());
			queryPayment.setThirdAppId("" + temp_appId);

			Commplatform.getInstance().queryPayment(queryPayment, curContext,
					new CallbackListener<PaymentState>() {
						public void callback(int code, PaymentState info) {
							// Uses the same "productId;tradeNo" format as pay, so Unity handles a
							// replayed purchase like a fresh one; the row stays until
							// deleteOrderId removes it.
							if (code == 0) {
								String _params = "" + order.getProductId()
										+ ";" + order.getTradeNo();
								
								UnityActivity.ToastText("Add many coins,please cheack!");
								UnityPlayer
										.UnitySendMessage("SochoSdk", "OnPaySuccess", _params);
								
							} else if (code == -19032) {
								// Codes -19032, -18003 and -10 drop the local record; any other
								// nonzero code keeps it, so the next init checks it again.
								PaymentTableAdapter.deleteByOrderId(curContext,
										order.getTradeNo());
							} else if (code == -18003) {
								PaymentTableAdapter.deleteByOrderId(curContext,
										order.getTradeNo());
							} else if (code == -10) {
								PaymentTableAdapter.deleteByOrderId(curContext,
										order.getTradeNo());
							}
						}
					});
		} catch (Exception e) {

		}

	}

	private static void getAllSkuDetails() {
		curContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Fetches only when nothing is cached; a failed fetch leaves the cache null, so a
				// later init tries again.
				if (list_temp_sku == null ) {
					Commplatform.getInstance().getSkuDetails(curContext,
							new CallbackListener<List<SkuDetail>>() {
								public void callback(int errorCode,
										List<SkuDetail> skuDetails) {
									if (errorCode == 0
											&& skuDetails != null) {

										// An empty but non-null list is still cached, which leaves
										// isInitPay false and blocks any later fetch.
										list_temp_sku = skuDetails;

										// update sku list
										if (skuDetails.size() > 0) {
											isInitPay = true;

										}
									} else {
										ToastText("sku detail is nulll");
									}

								}
							});
				}
			}
		});

	}

	/**
	 * Linear search over the cache that returns the first SKU whose productId matches, or null if
	 * there is no cache or no match.
	 */
	static SkuDetail getSkuDetail(String _productId) {
		if (list_temp_sku != null) {

			for (SkuDetail detail : list_temp_sku) {
				if (detail.productId.equals(_productId)) {
					return detail;
				}
			}
		}
		return null;
	}

	/**
	 * For example, a matching SKU with price "0.99" yields "Cost:0.99"; without a match, the empty
	 * string is returned.
	 */
	public static String getSkuInfo(String _productId) {
		String _detailInfo = "";
		if (list_temp_sku != null) {

			for (SkuDetail detail : list_temp_sku) {
				if (detail.productId.equals(_productId)) {
					_detailInfo = "Cost:" + detail.price;
					break;
				}
			}
		}
		return _detailInfo;
	}

	/**
	 * Returns a fixed sample SkuDetail with constant fields.
	 */
	private SkuDetail getSku() {
		SkuDetail _detail = new SkuDetail();
		_detail.productId = "1111111111";
		_detail.title = "title111";
		_detail.description = "des111111";
		_detail.price_amount = 12;
		return _detail;
	}

	/**
	 * The result becomes the trade number, the local table key and part of the success message
	 * sent to Unity.
	 */
	static String getSerial() {
		return getSecurityRandom().toString();
	}

	private static byte[] getSecurityRandom() {
		SecureRandom sr = null;
		byte buffer[] = new byte[48];
		long time = System.currentTimeMillis();
		try {
			// SHA1PRNG is seeded before the first nextBytes call, so the supplied seed is mixed
			// into the 48 output bytes.
			sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(time + 123456);
			sr.nextBytes(buffer);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		Log.i("SynPayActivity", "getSecurityRandom = " + buffer.toString());
		return buffer;
	}

	// remove an order from the local table
	public static void deleteOrderId(final String _serialId) {
		// Runs on the UI thread, like the other accesses to the payment table in this class.
		UnityActivity.curContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PaymentTableAdapter.deleteByOrderId(curContext, _serialId);
			}
		});
	}

	public static void pay(final String _productId) {
		curContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Depends on the SKU cache; before it loads, the lookup gives null and the user
				// sees the "no product" toast.
				SkuDetail _sku_detail = UnityActivity.getSkuDetail(_productId);
				if (!isInitPay) {
					Toast.makeText(curContext, "pay is not ready ! Please wait!",
							Toast.LENGTH_LONG).show();
				}

				if (_sku_detail == null) {
					Toast.makeText(curContext,
							"no product is Exist ! Please wait!",
							Toast.LENGTH_LONG).show();

				} else if (_sku_detail != null) {

					isPaying = true;
					// This one serial is used for the Payment trade number, the BuyInfo serial,
					// the local row key and the success message.
					final String _serial = UnityActivity.getSerial();

					// construct the payment
					final Payment payment = new Payment();
					payment.setTradeNo(_serial);
					payment.setProductId(_sku_detail.productId);
					payment.setSubject(_sku_detail.title);
					payment.setDesc(_sku_detail.description);
					payment.setAmount(_sku_detail.price_amount);
					payment.setThirdAppId("" + UnityActivity.temp_appId);

					BuyInfo _info_buy = new BuyInfo();
					_info_buy.setSerial(_serial);
					_info_buy.setProductId(_sku_detail.productId);
					_info_buy.setDescription(_sku_detail.description);

					_info_buy.setCount((int) _sku_detail.price_amount);

					// 将订单信息写入本地数据库,Add record in SQL with sync for pending
					PaymentTableAdapter.insert(curContext, payment);

					int res = Commplatform.getInstance().UniPayExt(payment,
							curContext, new CallbackListener<PayResult>() {
								public void callback(final int code,
										final PayResult result) {
									
									// The result is moved onto the UI thread before toasts are
									// shown or Unity is messaged.
									UnityActivity.curContext
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isPaying = false;
											// Success keeps the row; -18003 (failure) and -18004
											// (cancel) delete it; any other code keeps it for
											// re-verification at the next init.
											if (code == 0) 
											{
												// 支付成功
												String _params = "" + _productId + ";"+ _serial;
												UnityPlayer.UnitySendMessage("SochoSdk", "OnPaySuccess",_params);					
												Log.i("SynPayActivity","COM_PLATFORM_SUCCESS");												
																			
											} 
											else if (code == -18003) 
											{
												// 支付失败										
												PaymentTableAdapter.deleteByOrderId(curContext, _serial);
												Toast.makeText(curContext, Pay_error,Toast.LENGTH_SHORT).show();
												Log.i("SynPayActivity","COM_PLATFORM_ERROR_PAY_FAILURE");

												return;
											} 
											else if (code == -18004) 
											{
												// 取消支付										
												PaymentTableAdapter.deleteByOrderId(curContext, _serial);
												Toast.makeText(curContext, Pay_cancel,Toast.LENGTH_SHORT).show();

												return;
											} 
											else 
											{
												// 支付失败
												Toast.makeText(curContext,Pay_error + ":" + code,Toast.LENGTH_SHORT).show();
												Log.i("SynPayActivity","COM_PLATFORM_ERROR_UNKNOWN");
												return;
											}
																					
										}
									});

								}
							});
					// A nonzero return means the payment never started, so the flag and the
					// pending row are undone at once.
					if (res != 0) {
						isPaying = false;
						PaymentTableAdapter.deleteByOrderId(curContext, _serial);
					}
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the SDK together with the activity.
		Commplatform.getInstance().destroy();
	}

	public static void OnQuit() {
		curContext.runOnUiThread(new Runnable() {
			public void run() {
				// The first listener only logs the result; the second destroys the SDK, finishes
				// the activity and ends the process.
				Commplatform.getInstance().gameResumeOrExit(curContext,
						new CallbackListener<Integer>() { // 恢复游戏

							@Override
							public void callback(int result, Integer value) {
								Log.i(TAG, "resumeListener result = " + result);
							}
						}, new CallbackListener<Integer>() { // 退出游戏

							@Override
							public void callback(int result, Integer value) {
								Commplatform.getInstance().destroy();
								curContext.finish();
								android.os.Process.killProcess(android.os.Process
										.myPid());
								System.exit(0);
							}
						});
			}
		});
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread, such as Unity's or an SDK
	 * callback.
	 */
	public static void ToastText(final String _text)
	{
		curContext.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(curContext, _text,
						Toast.LENGTH_LONG).show();
			}
			});
	}
}
