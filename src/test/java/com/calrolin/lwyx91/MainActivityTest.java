/*
 * Drives MainActivity under Robolectric and checks it by what gets logged: UnityPlayer writes each
 * message under the tag Unity, and NdCommplatform writes its pages under its own name. logged()
 * runs the main looper and then collects those lines. setUp resets NdCommplatform's private static
 * singleton and paid flag by reflection and sets the accounts its login reads, so every test
 * starts signed out and uninitialised. Most tests call init() first; the rest check what happens
 * before initialisation or use calls that don't need it.
 */
package com.calrolin.lwyx91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.commplatform.NdCommplatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Kept so the pause test can move the same activity through later lifecycle steps.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// Clearing the singleton makes getInstance build a fresh object, with inited false and
		// nextAccount 0, instead of reusing one that an earlier test signed in with.
		setSdk("instance", null);
		setSdk("paid", false);
		// The duplicate 10002 entry lets the login test see the same uin twice in a row. Since
		// this runs before every test, a test that changes the property doesn't affect the next
		// one.
		System.setProperty("nd.accounts", "10001:Ann,10002:Bob,10002:Bob");
		// setup() takes the activity through create, start and resume, so it is live before any
		// test step.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private static void setSdk(String field, Object value) throws Exception
	{
		// getDeclaredField throws NoSuchFieldException if NdCommplatform has no such field, which
		// fails the test in setUp.
		Field f = NdCommplatform.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The Unity messages, and the SDK stand-in's page lines, since the last call. */
	private static List<String> logged(String tag)
	{
		// Running the main looper first lets callbacks posted to it log before the read, such as
		// the one ndUniPayAsyn posts.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		// Clearing drops lines of every tag, not just this one, so each call returns only what was
		// logged since the previous call of either helper.
		ShadowLog.clear();
		return messages;
	}

	private static List<String> unity()
	{
		return logged("Unity");
	}

	private void init()
	{
		// unity() then discards the InitResult message, so later assertions see only their own
		// steps.
		activity.NdInit(114, "key", true);
		unity();
	}

	@Test
	public void launchHandsTheActivityToTheBridge()
	{
		assertSame(activity, activity.ctx);
		activity.NdLogin();
		// Without init, NdCommplatform's signIn returns false, so the listener gets -1 and the
		// activity reports a failure.
		assertEquals(List.of("GlobalModule.LoginResultFail()"), unity());
	}

	@Test
	public void initSucceedsOnlyWithAKey()
	{
		// An empty key makes ndInit report -1; the test expects no Unity message for that and
		// isInit still false.
		activity.NdInit(114, "", false);
		assertEquals(List.of(), unity());
		assertFalse(activity.isInit);
		// The same singleton then accepts a non-empty key and reports 0.
		activity.NdInit(114, "key", false);
		assertEquals(List.of("GlobalModule.InitResult()"), unity());
		assertTrue(activity.isInit);
	}

	@Test
	public void getLanguageIsTheDefaultCountry()
	{
		Locale.setDefault(Locale.FRANCE);
		// Expects the country code FR, not the language code fr.
		assertEquals("FR", activity.GetLanguage());
	}

	@Test
	public void loginReportsSuccessChangeAndFailure()
	{
		init();
		// Each login takes the next nd.accounts entry: 10001, 10002, 10002, then none left.
		for (int i = 0; i < 4; i++)
		{
			activity.NdLogin();
		}
		// Trace: 10001 is a first sign-in, so Success. 10002 differs from the last uin, so
		// ChangeOk. The repeated 10002 gives Success again. The fourth call finds no entry, and
		// since ndLogin allows no guest, it gets -1 and Fail.
		assertEquals(List.of("GlobalModule.LoginResultSuccess(10001)", "GlobalModule.LoginResultChangeOk(10002)",
				"GlobalModule.LoginResultSuccess(10002)", "GlobalModule.LoginResultFail()"), unity());
	}

	@Test
	public void loginExWithNoAccountSignsInAGuest()
	{
		// signIn reads the property at each call, so emptying it after setUp still takes effect.
		System.setProperty("nd.accounts", "");
		init();
		activity.NdLoginEx();
		List<String> messages = unity();
		// The guest uin has a random suffix, so the expected text is built from loginUin().
		assertEquals(List.of("GlobalModule.LoginResultSuccess(" + activity.loginUin() + ")"), messages);
		// The test expects 1 for a guest sign-in, against 0 when signed out and 2 for an account
		// sign-in below.
		assertEquals(1, activity.GetCurrentLoginState());
	}

	@Test
	public void queriesFollowLoginAndLogout()
	{
		init();
		assertFalse(activity.IsLogined());
		assertEquals(0, activity.GetCurrentLoginState());
		activity.NdLogin();
		unity();
		assertTrue(activity.IsLogined());
		assertEquals(2, activity.GetCurrentLoginState());
		assertEquals("10001", activity.loginUin());
		assertEquals("Ann", activity.nickName());
		// The session id is a random UUID, so only its presence is checked.
		assertFalse(activity.sessionId().isEmpty());
		activity.NdLogout();
		unity();
		// ndLogout sets the status back to NotLogined and clears uin, nick name and session id.
		assertFalse(activity.IsLogined());
		assertEquals(0, activity.GetCurrentLoginState());
	}

	@Test
	public void toolbarIsCreatedOnceUntilRecycled()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The second show must reuse the toolbar made with pos 1, so only one view is added and
		// its gravity stays top left instead of pos 6's bottom right.
		activity.NdShowToolbar(1);
		activity.NdShowToolbar(6);
		unity();
		assertEquals(1, content.getChildCount());
		View bar = content.getChildAt(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
		activity.NdHideToolbar();
		unity();
		assertEquals(View.GONE, bar.getVisibility());
		// recycle removes the view from its parent, after which a show call builds a new toolbar
		// at the new position.
		activity.recycleToolbar();
		unity();
		assertEquals(0, content.getChildCount());
		activity.NdShowToolbar(6);
		unity();
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT,
				((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).gravity);
	}

	@Test
	public void uniPayAnswersUnpaidPaidAndParameterError() throws Exception
	{
		// No init is needed here, as ndUniPay only checks the order. With paid false it accepts
		// the order, returns 0 and reports -18003.
		assertEquals(0, activity.NdUniPay("o-1", "p-1", "Gems", 6f, 1, "Sixty gems"));
		assertEquals(List.of("GlobalModule.PayResultOtherError(-18003=ND_COM_PLATFORM_ERROR_PAY_FAILURE)"), unity());
		setSdk("paid", true);
		activity.NdUniPay("o-2", "p-1", "Gems", 6f, 1, "Sixty gems");
		assertEquals(List.of("GlobalModule.PayResultSuccess(0=ND_COM_PLATFORM_SUCCESS)"), unity());
		// A count of 0 fails the order check, so ndUniPay returns -1 without calling the listener,
		// and the test expects the activity's own error text instead.
		activity.NdUniPay("o-3", "p-1", "Gems", 6f, 0, "Sixty gems");
		assertEquals(List.of("GlobalModule.PayResultOtherError(参数错误无法购买)"), unity());
		// ndUniPayAsyn posts its -4004 callback to the main looper, so the message appears only
		// after unity() idles it.
		activity.NdUniPayAsyn("o-4", "p-1", "Gems", 6f, 1, "Sixty gems");
		assertEquals(List.of("GlobalModule.PayResultOrderSerialSubmitted(-4004=ND_COM_PLATFORM_ERROR_PAY_CANCEL)"),
				unity());
	}

	@Test
	public void payResultCodesMapToTheirMessages()
	{
		for (int code : new int[] { -18004, -2, 7 })
		{
			// Calls the activity's listener directly, without going through NdCommplatform. 7 is a
			// code with no named case, so it falls to OtherError.
			activity.onPayProcessListener.finishPayProcess(code);
		}
		assertEquals(List.of("GlobalModule.PayResultUserCancel(-18004=ND_COM_PLATFORM_ERROR_PAY_CANCEL)",
				"GlobalModule.PayResultNetworkFail(-2=ND_COM_PLATFORM_ERROR_NETWORK_FAIL)",
				"GlobalModule.PayResultOtherError(7=OtherError)"), unity());
	}

	@Test
	public void exitTellsUnityThenDestroysTheSdk()
	{
		init();
		activity.NdLogin();
		unity();
		activity.NdExit();
		assertEquals(List.of("GlobalModule.ExitGame()"), unity());
		// IsLogined false shows that the exit also ended the sign-in made above.
		assertFalse(activity.IsLogined());
	}

	@Test
	public void pauseRunsOnceAfterReturnFromBackgroundOnlyAfterInit()
	{
		// Registers this app's process as cached, not foreground, with the shadow ActivityManager,
		// so any lookup of running processes sees the app as in the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				activity.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		// Before init, the full background round trip must not show the pause page.
		controller.pause().stop().restart().resume();
		assertEquals(List.of(), logged("NdCommplatform"));
		init();
		// After init, the round trip through stop shows the pause page once; the plain pause and
		// resume that follows, without stop, must not show it again.
		controller.pause().stop().restart().resume();
		controller.pause().resume();
		assertEquals(List.of("pause page"), logged("NdCommplatform"));
	}
}
