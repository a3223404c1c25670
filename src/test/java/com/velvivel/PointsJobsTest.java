/*
 * Robolectric tests of the wallet, bank exchange and phone-card mall screens, run against the web
 * service through WebServiceCalls, so expected totals are read from the service's own answers.
 * Each test starts as a new random device that is logged out. Helpers add points, register and log
 * in a new phone number, click views and drain the main looper, and read texts, toasts and started
 * activities. Answers arrive asynchronously, so the tests wait for a text or toast to appear
 * before the next step.
 */
package com.velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.velvivel.WebServiceCalls.call;
import static com.velvivel.WebServiceCalls.sentCode;
import static com.velvivel.WebServiceCalls.user;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobads.appoffers.OffersManager;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.model.ResultWorker;
import com.velvivel.view.activities.ExchangeActivity;
import com.velvivel.view.activities.InviteActivity;
import com.velvivel.view.activities.LoginActivity;
import com.velvivel.view.activities.MallActivity;
import com.velvivel.view.activities.MyMoneyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.UUID;

/** The points jobs: my wallet, bank exchange and phone-card mall, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

	/**
	 * Used both to register and to type into the exchange and mall forms, so the service accepts
	 * it there.
	 */
	private static final String PASSWORD = "pw6";

	/** Each test starts as a fresh install: a device the service has not seen, logged out. */
	@Before
	public void freshDevice() {
		// A random UUID each time, so the service sees a device with no history and no points.
		PreferenceHelper.getInstance().setDeviceID(UUID.randomUUID().toString());
		PreferenceHelper.getInstance().setLogedIn(false);
	}

	static String device() {
		return PreferenceHelper.getInstance().getDeviceID();
	}

	static void addPoints(double point) throws Exception {
		// user() runs first so the service knows this device before points are recorded against
		// it.
		user();
		call("AddPointHistory", new JSONObject().put("deviceID", device()).put("point", point).put("type", 1));
	}

	/** Registers this device under a new phone number of ours and logs it in as LoginActivity would. */
	static String registerAndLogIn() throws Exception {
		String phone;
		do {
			// %04d pads the random number, so 42 becomes "0042" and the phone number always has
			// eleven digits. An answer of "2" to SendMessageCode makes the loop try another
			// number.
			phone = "1390000" + String.format("%04d", new Random().nextInt(10000));
		} while ("2".equals(call("SendMessageCode", new JSONObject().put("phone", phone))));
		// sentCode returns the code the service issued for this number, so registration passes its
		// code check.
		call("Regist", new JSONObject().put("phoneNumber", phone).put("password", PASSWORD).put("deviceID", device())
				.put("code", sentCode(phone)));
		// Sets the login preferences directly instead of driving LoginActivity.
		PreferenceHelper.getInstance().setLoginId(phone);
		PreferenceHelper.getInstance().setLogedIn(true);
		return phone;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The click's posted work on the main thread runs before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void assertToast(String expected) {
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	static String nextStarted(Activity a) {
		// Removes the intent it returns, so successive calls see successive starts.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myMoneyShowsTotalsSendsOfferPointsAndShowsTheAd() throws Exception {
		addPoints(12.5);
		JSONObject before = user();
		MyMoneyActivity a = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		// The double's string form plus the unit, so a total of 12.5 reads "12.5元".
		String total = before.getDouble("TotalPoint") + "元";
		Wait.until("the totals", () -> total.equals(text(a, R.id.txt_total_point)));
		assertEquals(before.getDouble("BalancePoint") + "元", text(a, R.id.txt_balance_point));
		// Opening the screen also stores the totals in preferences as strings.
		assertEquals(String.valueOf(before.getDouble("TotalPoint")), PreferenceHelper.getInstance().getTotalPoint());
		assertEquals(String.valueOf(before.getDouble("EnablePoint")), PreferenceHelper.getInstance().getEnablePoint());

		// The offer wall's points change reaches the service as AddPointHistory.
		int shown = OffersManager.showOffersCount;
		click(a, R.id.btn_baidu_point);
		assertEquals(shown + 1, OffersManager.showOffersCount);
		// Raising the offer wall's points by 20 makes the app send AddPointHistory. The wait polls
		// user() until TotalPoint has grown by 20; the lambda cannot throw checked exceptions, so
		// failures become AssertionError.
		OffersManager.setPoints(a, OffersManager.getPoints(a) + 20);
		double grown = before.getDouble("TotalPoint") + 20;
		Wait.until("AddPointHistory", () -> {
			try {
				return user().getDouble("TotalPoint") == grown;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(before.getDouble("EnablePoint") + 20, user().getDouble("EnablePoint"), 0.001);

		// The interstitial says it is ready, and its button shows it.
		Wait.until("the interstitial", () -> a.findViewById(R.id.btn_right_point).getVisibility() == View.VISIBLE);
		// The dialog count before the click, so exactly one new dialog is expected.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(a, R.id.btn_right_point);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		click(a, R.id.btn_apply);
		assertEquals(ExchangeActivity.class.getName(), nextStarted(a));
		click(a, R.id.btn_invite_friend);
		assertEquals(InviteActivity.class.getName(), nextStarted(a));
		// Starting the invite screen also finishes the wallet.
		assertTrue(a.isFinishing());
	}

	@Test
	public void exchangeChecksInputAndTakesTheAmount() throws Exception {
		ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		// Logged out: apply shows the login toast and starts LoginActivity instead of sending
		// anything.
		click(a, R.id.btn_apply);
		assertToast("请登陆。");
		assertEquals(LoginActivity.class.getName(), nextStarted(a));

		registerAndLogIn();
		// Screen a was built before login; its usable amount shows 0 once the new account is
		// loaded.
		Wait.until("the user", () -> "0元".equals(text(a, R.id.txt_enable_point)));
		click(a, R.id.btn_apply);
		assertToast("可用金额要达到50元以上。");

		addPoints(150);
		// A second activity is built so it reads the new amounts on creation.
		ExchangeActivity b = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		Wait.until("the usable amount", () -> "100元".equals(text(b, R.id.txt_enable_point)));
		click(b, R.id.btn_apply);
		assertToast("请输入银行账号。");
		type(b, R.id.edit_bank_number, "6222000011112222");
		click(b, R.id.btn_apply);
		assertToast("请输入开户姓名。");
		type(b, R.id.edit_name, "Li Lei");
		click(b, R.id.btn_apply);
		assertToast("请输入密码。");
		type(b, R.id.edit_password, "wrong");
		((Spinner) b.findViewById(R.id.spinner_money)).setSelection(1);
		// Spinner index 1 asks for more than is usable, and this is caught on the screen before
		// the wrong password is ever sent.
		click(b, R.id.btn_apply);
		assertToast("申请金额不能大于可用金额。");

		((Spinner) b.findViewById(R.id.spinner_money)).setSelection(0);
		// Index 0 fits the usable amount, so the request reaches the service, which rejects the
		// wrong password.
		click(b, R.id.btn_apply);
		Wait.until("the wrong password", () -> "<赚钱8>密码错误。".equals(ShadowToast.getTextOfLatestToast()));
		type(b, R.id.edit_password, PASSWORD);
		click(b, R.id.btn_apply);
		Wait.until("the exchange", () -> "提交成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MyMoneyActivity.class.getName(), nextStarted(b));
		// After the exchange the service holds 50 in both balance and usable points.
		assertEquals(50.0, user().getDouble("BalancePoint"), 0.001);
		assertEquals(50.0, user().getDouble("EnablePoint"), 0.001);

		// The screen still counts 100 usable; the service now has too little.
		click(b, R.id.btn_apply);
		// Screen b still shows its old usable amount, so the request goes out and the service's
		// answer is the toast.
		Wait.until("too little", () -> "可用金额不够。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mallShowsCardsChecksInputAndTakesTheCard() throws Exception {
		MallActivity a = Robolectric.buildActivity(MallActivity.class).setup().get();
		// The card buttons turn visible only once the cards have loaded.
		Wait.until("the cards", () -> a.findViewById(R.id.rbtn_card100).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rbtn_card50).getVisibility());
		click(a, R.id.btn_apply);
		assertToast("请登陆。");
		assertEquals(LoginActivity.class.getName(), nextStarted(a));

		registerAndLogIn();
		// Logged in but with no points, so the minimum-amount toast comes first.
		click(a, R.id.btn_apply);
		assertToast("可用金额要达到50元以上。");

		addPoints(80);
		MallActivity b = Robolectric.buildActivity(MallActivity.class).setup().get();
		Wait.until("the usable amount", () -> "50元".equals(text(b, R.id.txt_enable_point)));
		Wait.until("the cards", () -> b.findViewById(R.id.rbtn_card100).getVisibility() == View.VISIBLE);
		click(b, R.id.btn_apply);
		assertToast("请选择充值卡。");
		click(b, R.id.rbtn_card100);
		click(b, R.id.btn_apply);
		assertToast("请输入充值手机号。");
		type(b, R.id.edit_phone_number, "13900009999");
		click(b, R.id.btn_apply);
		assertToast("请输入密码。");
		type(b, R.id.edit_password, PASSWORD);
		click(b, R.id.btn_apply);
		// 100 is more than the 50 usable, so this is rejected on the screen.
		assertToast("申请金额不能大于可用金额。");

		click(b, R.id.rbtn_card50);
		assertTrue(((RadioButton) b.findViewById(R.id.rbtn_card50)).isChecked());
		// No looper idle here, so the request is still pending when onListFailed is called
		// directly.
		b.findViewById(R.id.btn_apply).performClick();
		// a failed request, as the worker hands it to the screen, gives the button back
		b.onListFailed(ResultWorker.getSingleton());
		// The failure path enables the button again; the pending request then completes with
		// success.
		assertTrue(b.findViewById(R.id.btn_apply).isEnabled());
		Wait.until("the card", () -> "提交成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MyMoneyActivity.class.getName(), nextStarted(b));
		// The service leaves 30 in both usable and balance points after the card.
		assertEquals(30.0, user().getDouble("EnablePoint"), 0.001);
		assertEquals(30.0, user().getDouble("BalancePoint"), 0.001);
	}
}
