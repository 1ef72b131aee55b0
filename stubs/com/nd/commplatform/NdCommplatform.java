// Stand-in for the NdCommplatform sign-in and payment SDK, written from MainActivity's calls. Its
// login page signs in the accounts of the system property nd.accounts ("uin:nickname" items
// separated by ','), one each time it is shown. Payment answers unpaid.
package com.nd.commplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdLoginStatus;

import java.util.UUID;

public class NdCommplatform
{
	private static NdCommplatform instance;
	private static boolean paid = false;

	private boolean inited = false;
	private int nextAccount = 0;
	private NdLoginStatus status = NdLoginStatus.NotLogined;
	private String uin;
	private String nickName;
	private String sessionId;

	public static synchronized NdCommplatform getInstance()
	{
		if (instance == null)
		{
			instance = new NdCommplatform();
		}
		return instance;
	}

	public void ndSetScreenOrientation(int orientation)
	{
		// The stand-in's pages have no layout to turn.
	}

	public void ndSetDebugMode(int mode)
	{
		// The stand-in has no servers to switch.
	}

	public void ndInit(Activity activity, NdAppInfo appInfo, OnInitCompleteListener listener)
	{
		inited = appInfo.getAppId() > 0 && !TextUtils.isEmpty(appInfo.getAppKey());
		listener.onComplete(inited ? 0 : -1);
	}

	public void ndLogin(Context ctx, NdMiscCallbackListener.OnLoginProcessListener listener)
	{
		listener.finishLoginProcess(signIn(false) ? 0 : -1);
	}

	public void ndLoginEx(Context ctx, NdMiscCallbackListener.OnLoginProcessListener listener)
	{
		listener.finishLoginProcess(signIn(true) ? 0 : -1);
	}

	private boolean signIn(boolean guestAllowed)
	{
		if (!inited)
		{
			return false;
		}
		String accounts = System.getProperty("nd.accounts", "");
		String[] items = accounts.isEmpty() ? new String[0] : accounts.split(",");
		if (nextAccount < items.length)
		{
			String[] account = items[nextAccount++].split(":", 2);
			uin = account[0];
			nickName = account[account.length - 1];
			status = NdLoginStatus.AccountLogin;
		}
		else if (guestAllowed)
		{
			uin = "guest-" + UUID.randomUUID().toString().substring(0, 8);
			nickName = uin;
			status = NdLoginStatus.GuestLogin;
		}
		else
		{
			return false;
		}
		sessionId = UUID.randomUUID().toString();
		Log.i("NdCommplatform", "login page: " + uin);
		return true;
	}

	public String getLoginUin()
	{
		return uin;
	}

	public boolean isLogined()
	{
		return status != NdLoginStatus.NotLogined;
	}

	public NdLoginStatus ndGetLoginStatus()
	{
		return status;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public String getLoginNickName()
	{
		return nickName;
	}

	public void ndLogout(int flag, Context ctx)
	{
		status = NdLoginStatus.NotLogined;
		uin = nickName = sessionId = null;
	}

	public int ndUniPay(NdBuyInfo order, Context ctx, NdMiscCallbackListener.OnPayProcessListener listener)
	{
		int error = check(order);
		if (error == 0)
		{
			listener.finishPayProcess(paid ? 0 : -18003);
		}
		return error;
	}

	public int ndUniPayAsyn(NdBuyInfo order, Context ctx, final NdMiscCallbackListener.OnPayProcessListener listener)
	{
		int error = check(order);
		if (error == 0)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					listener.finishPayProcess(-4004);
				}
			});
		}
		return error;
	}

	private int check(NdBuyInfo order)
	{
		boolean valid = !TextUtils.isEmpty(order.getSerial()) && !TextUtils.isEmpty(order.getProductId())
				&& order.getCount() >= 1 && order.getProductPrice() >= 0;
		return valid ? 0 : -1;
	}

	public void ndPause(NdPageCallbackListener.OnPauseCompleteListener listener)
	{
		Log.i("NdCommplatform", "pause page");
		listener.onComplete();
	}

	public void ndExit(NdPageCallbackListener.OnExitCompleteListener listener)
	{
		Log.i("NdCommplatform", "exit page: confirmed");
		listener.onComplete();
	}

	public void destory()
	{
		ndLogout(0, null);
		inited = false;
	}
}
