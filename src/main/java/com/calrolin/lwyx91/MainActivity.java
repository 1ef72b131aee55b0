/*
 * Bridges a Unity game to the platform SDK, with every result sent back to Unity as a string
 * message to the "GlobalModule" object. Action methods such as init, login, pay, logout, exit and
 * the toolbar calls post their SDK work to the main looper and return at once. Their outcomes
 * arrive later through SDK callbacks. Queries such as IsLogined and sessionId call the SDK
 * directly on the caller's thread. The loginUin, isInit and isAppForeground fields tie login
 * callbacks and lifecycle handling together, and a single lazily created NdToolBar is shared by
 * the toolbar methods.
 */
package com.calrolin.lwyx91;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdPageCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MainActivity extends UnityPlayerActivity
{

	/**
	 * Null until onCreate sets it to the current Unity activity; every SDK call and the toolbar
	 * use it, and NdInit casts it to Activity.
	 */
	Context ctx = null;
	NdToolBar ndToolBar = null;
	
	String unityMsgReceiver = "";
	/**
	 * Uin of the last successful login, empty until the first one; login callbacks compare against
	 * it to tell a fresh login from an account switch.
	 */
	String loginUin = "";

	/**
	 * Cleared by onStop only after init and only when the app has really left the foreground;
	 * onResume then runs the SDK pause once and sets it back.
	 */
	boolean isAppForeground = true;
	/**
	 * Becomes true only when the init callback reports 0; before that, onStop and onResume skip
	 * the SDK pause handling.
	 */
	boolean isInit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctx = UnityPlayer.currentActivity;
	}
	
	/**
	 * Every result reaches Unity through here, always aimed at the GameObject named GlobalModule;
	 * name selects the receiving method and msg is its single string argument.
	 */
	void SenderMessage(String name, String msg)
	{
		UnityPlayer.UnitySendMessage("GlobalModule", name, msg);
	}
	
	public void NdInit( final int appid, final String appKey, final boolean isDebug)
	{
		// NdInit returns before init starts, and success arrives later as the InitResult message;
		// a failed init sends nothing.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				NdAppInfo appInfo = new NdAppInfo();
				appInfo.setAppId(appid);
				appInfo.setAppKey(appKey);
				appInfo.setCtx(ctx);
				NdCommplatform.getInstance().ndSetScreenOrientation(6);
				// NdShowToolbar posts its own runnable to this same queue, so the toolbar is
				// created only after this runnable, including the ndInit call, has finished.
				NdShowToolbar();
				if( isDebug )
				{
					NdCommplatform.getInstance().ndSetDebugMode(0);
				}
				NdCommplatform.getInstance().ndInit((Activity) ctx, appInfo, new OnInitCompleteListener()
				{
					@Override
					protected void onComplete(int result)
					{
						// Only result 0 counts as success; any other result is dropped silently
						// and isInit stays false.
						switch (result)
						{
							// 0: init succeeded
							case 0:
								SenderMessage("InitResult", "");
								isInit = true;
								break;
							default:
								break;
						}
					}
				});
				Log.e("91", "初始化SDK");
			}
		});
	}
	
	/**
	 * Shared by both pay methods; each code maps to a message name plus "code=label" text, e.g. -2
	 * sends PayResultNetworkFail with "-2=ND_COM_PLATFORM_ERROR_NETWORK_FAIL", and unlisted codes
	 * send PayResultOtherError.
	 */
	NdMiscCallbackListener.OnPayProcessListener onPayProcessListener = new NdMiscCallbackListener.OnPayProcessListener()
	{
		public void finishPayProcess(int code)
		{
			switch (code)
			{
			case 0:
				SenderMessage("PayResultSuccess",
						code + "=ND_COM_PLATFORM_SUCCESS");
				break;
			case -18004:
				SenderMessage("PayResultUserCancel",
						code + "=ND_COM_PLATFORM_ERROR_PAY_CANCEL");
				break;
			case -18003:
				SenderMessage("PayResultOtherError",
						code + "=ND_COM_PLATFORM_ERROR_PAY_FAILURE");
				break;
			case -4004:
				SenderMessage("PayResultOrderSerialSubmitted",
						code + "=ND_COM_PLATFORM_ERROR_PAY_CANCEL");
				break;
			case -2:
				SenderMessage("PayResultNetworkFail",
						code + "=ND_COM_PLATFORM_ERROR_NETWORK_FAIL");
				break;
			default:
				SenderMessage("PayResultOtherError", code + "=OtherError");
				break;
			}
		}
	};

	public void NdLogin()
	{
		Log.e("91", "登录");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				NdCommplatform.getInstance().ndLogin(ctx,
						new NdMiscCallbackListener.OnLoginProcessListener()
						{
							@Override
							public void finishLoginProcess(int code)
							{
								switch (code)
								{
									case 0:
									{
										Log.e("91", "登陆成功");
										String newUin = NdCommplatform.getInstance().getLoginUin();
										// With loginUin "" the first login sends
										// LoginResultSuccess; a later success as a different uin
										// sends LoginResultChangeOk, and the same uin again sends
										// LoginResultSuccess.
										if (!"".equals(loginUin) && !TextUtils.equals(newUin, loginUin)) {
											SenderMessage("LoginResultChangeOk", newUin);
										}
										else {
											SenderMessage("LoginResultSuccess", newUin);
										}
										// Stored only after the comparison, so the next login is
										// compared with this one.
										loginUin = newUin;
										break;

									}
									default:
										SenderMessage("LoginResultFail", "");
										break;
								}
							}
						});
			}
		});
	}

	/**
	 * Handles callbacks exactly as NdLogin does, sharing loginUin, but starts the SDK's ndLoginEx
	 * flow instead of ndLogin.
	 */
	public void NdLoginEx()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				NdCommplatform.getInstance().ndLoginEx(ctx,
                        new NdMiscCallbackListener.OnLoginProcessListener()
                        {
							@Override
							public void finishLoginProcess(int code)
							{
								switch (code)
								{
									case 0:
									{
										Log.e("91", "登陆成功");
										String newUin = NdCommplatform.getInstance().getLoginUin();
										if (!"".equals(loginUin) && !TextUtils.equals(newUin, loginUin)) {
											SenderMessage("LoginResultChangeOk", newUin);
										}
										else {
											SenderMessage("LoginResultSuccess", newUin);
										}
										loginUin = newUin;
										break;
									}
									default:
										SenderMessage("LoginResultFail", "");
										break;
								}
							}
						});
			}
		});
	}
	
	public void NdShowToolbar(final int pos)
	{
		Log.e("91", "显示工具条");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				// The toolbar is created only once, so pos takes effect only on the first creation
				// or on the first show after recycleToolbar.
				if (ndToolBar == null)
				{
					ndToolBar = NdToolBar.create(ctx, pos);
				}
				ndToolBar.show();
			}
		});
	}
	
	/**
	 * Same as the int overload with position 4 fixed; whichever overload creates the toolbar first
	 * decides its position.
	 */
	public void NdShowToolbar()
	{
		Log.e("91", "显示工具条");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				if (ndToolBar == null)
				{
					ndToolBar = NdToolBar.create(ctx, 4);
				}
				ndToolBar.show();
			}
		});
	}
	
	/**
	 * Does nothing when the toolbar was never created or has already been recycled.
	 */
	public void NdHideToolbar()
	{
		Log.e("91", "隐藏工具条");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				if (ndToolBar != null)
				{
					ndToolBar.hide();
				}
			}
		});
	}
	
	protected void onStop()
	{
		super.onStop(); // Always call the superclass method first
		// onStop also runs when this activity is merely covered while the app stays in front, so
		// the flag is cleared only when no foreground process of this package remains.
		if(isInit && !isAppOnForeground()) {
			isAppForeground = false;
		}
	}
	
	/**
	 * Scans running processes for one named like this package with IMPORTANCE_FOREGROUND; returns
	 * false when the list is null or nothing matches.
	 */
	public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
                return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                }
        }
        return false;
	}
	
	protected void onResume() 
	{
		super.onResume();
		// Before init, resume only marks the app as foreground, so no SDK pause is triggered.
		if (!isInit) {
			isAppForeground = true;
        	return ;
        }
        else if(!isAppForeground) {
            // Runs the SDK pause once per return from background; its completion callback is
            // empty, so nothing waits on it.
            NdCommplatform.getInstance().ndPause(new NdPageCallbackListener.OnPauseCompleteListener(ctx){

				@Override
				public void onComplete() {
					
				}

            });
            isAppForeground =  true;
        }
	}

	public boolean IsLogined()
	{
		if (NdCommplatform.getInstance().isLogined())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Maps GuestLogin to 1 and AccountLogin to 2; any other status keeps the default 0.
	 */
	public int GetCurrentLoginState()
	{
		NdLoginStatus loginStatus = NdCommplatform.getInstance()
				.ndGetLoginStatus();
		int state = 0;
		switch (loginStatus)
		{
		case GuestLogin:
			state = 1;
			break;
		case AccountLogin:
			state = 2;
			break;
		}
		return state;
	}

	/**
	 * Reads the SDK's current uin, which can differ from the loginUin field because that field
	 * changes only in a successful login callback.
	 */
	public String loginUin()
	{
		return NdCommplatform.getInstance().getLoginUin();
	}

	public String sessionId()
	{
		return NdCommplatform.getInstance().getSessionId();
	}

	public String nickName()
	{
		return NdCommplatform.getInstance().getLoginNickName();
	}

	/**
	 * loginUin is left as it was, so a later login as a different user still reports
	 * LoginResultChangeOk.
	 */
	public void NdLogout()
	{
		Log.e("91", "登出");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				NdCommplatform.getInstance().ndLogout(0, ctx);
			}
		});
	}

	// 通用版支付接口

	public int NdUniPay(final String cooOrderSerial, final String productId,
			final String productName, final float productPrice,
			final int productCount, final String payDescription)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				NdBuyInfo order = new NdBuyInfo();
				order.setSerial(cooOrderSerial);
				order.setProductId(productId);
				order.setProductName(productName);
				order.setProductPrice(productPrice);
				order.setCount(productCount);
				order.setPayDescription(payDescription);
				int errorCode = NdCommplatform.getInstance().ndUniPay(order,
						ctx, onPayProcessListener);
				// Only a nonzero immediate return is reported here, with fixed text; otherwise the
				// outcome comes later through onPayProcessListener.
				if (errorCode != 0)
				{
					SenderMessage("PayResultOtherError", "参数错误无法购买");
				}
			}
		});
		// The runnable runs after this returns, so 0 is always returned. The order outcome
		// reaches Unity only through messages.
		return 0;
	}

	public int NdUniPayAsyn(final String cooOrderSerial,
			final String productId, final String productName,
			final float productPrice, final int productCount,
			final String payDescription)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				NdBuyInfo order = new NdBuyInfo();
				order.setSerial(cooOrderSerial);
				order.setProductId(productId);
				order.setProductName(productName);
				order.setProductPrice(productPrice);
				order.setCount(productCount);
				order.setPayDescription(payDescription);
				NdCommplatform.getInstance().ndUniPayAsyn(order, ctx,
						onPayProcessListener);
			}
		});
		// Returns 0 before the order is even built, and the immediate return of ndUniPayAsyn is
		// ignored, so results reach Unity only through onPayProcessListener.
		return 0;
	}

	public void NdExit()
	{
		Log.e("91", "退出页");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				NdCommplatform.getInstance().ndExit(
						new NdPageCallbackListener.OnExitCompleteListener(ctx)
						{
							@Override
							public void onComplete()
							{
								Log.e("91", "退出应用");
								SenderMessage("ExitGame", "");
								// ExitGame is sent to Unity first, and then the SDK instance is
								// torn down inside the exit page's completion callback.
								NdCommplatform.getInstance().destory();
							}
						});
			}
		});
	}

	public String GetLanguage()
	{
		// Returns the country part of the default locale, e.g. "US" for en_US, or an empty string
		// when the locale has no country.
		return Locale.getDefault().getCountry();
	}

	public void recycleToolbar()
	{
		Log.e("91", "回收工具条");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				if (ndToolBar != null)
				{
					ndToolBar.recycle();
					// Clearing the field lets the next NdShowToolbar call create a fresh toolbar
					// at its own position.
					ndToolBar = null;
				}
			}
		});
	}
	
}
