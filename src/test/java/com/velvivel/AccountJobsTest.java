/*
 * Drives the account screens through Robolectric as a user would: each test builds activities,
 * types into their fields, clicks buttons and then checks the latest toast, alert dialog, stored
 * preference or next started activity. The helpers share one PreferenceHelper singleton with the
 * activities, so tests arrange state through it and read back what a screen saved. registered()
 * makes a fresh account through Regist3Activity, using the code that WebServiceCalls.sentCode
 * reports for the phone. Every check that follows click() sees the service's answer, because
 * click() waits for the screen's progress header to hide.
 */
package com.velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velvivel.WebServiceCalls.sentCode;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvivel.controller.PreferenceHelper;
import com.velvivel.model.ResultWorker;
import com.velvivel.view.activities.AccountActivity;
import com.velvivel.view.activities.EditPasswordActivity;
import com.velvivel.view.activities.IntroActivity;
import com.velvivel.view.activities.LoginActivity;
import com.velvivel.view.activities.MainActivity;
import com.velvivel.view.activities.MyInfoActivity;
import com.velvivel.view.activities.ParentsActivity;
import com.velvivel.view.activities.Regist2Activity;
import com.velvivel.view.activities.Regist3Activity;

import java.time.Duration;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs (start, log in, register, password, delete, my info) against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Picks the last four digits of test phone numbers; registered() skips any number the service
     * already holds.
     */
    private static final Random RANDOM = new Random();
    /**
     * The same instance the activities read and write, so a value set here is what the next screen
     * finds.
     */
    private static final PreferenceHelper PREFS = PreferenceHelper.getInstance();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so views and listeners exist before the test
        // touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and, when a request went out, waits for its answer. */
    private static void click(ParentsActivity a, int id) {
        a.findViewById(id).performClick();
        // Passes at once for a screen with no proHeader or a click that sent nothing; otherwise it
        // polls until the header is GONE, which is when the answer has been handled.
        Wait.until("answer", () -> a.proHeader == null || a.proHeader.getVisibility() == View.GONE);
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the dialog's listener posted (a started activity, a
        // request) before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void told(String text) {
        // Only the newest toast is compared, so each check must come right after the action that
        // raises it.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity takes the intent off the queue, so a second call on the same
        // activity checks a later start; with nothing started, the getComponent call throws
        // NullPointerException.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A new phone, registered through Regist3Activity with this password (a taken one is skipped). */
    private static String registered(String password) throws Exception {
        String phone;
        do {
            // Gives 1380000 plus four digits from 0000 to 8999, because nextInt(9000) stays below
            // 9000.
            phone = String.format("1380000%04d", RANDOM.nextInt(9000));
        } while ("2".equals(WebServiceCalls.call("SendMessageCode", new JSONObject().put("phone", phone))));
        // Opens the last step directly with the phone and the code from the last SendMessageCode
        // call, so Regist2Activity is skipped.
        Regist3Activity r = open(Regist3Activity.class, new Intent().putExtra("phone", phone).putExtra("code", sentCode(phone)));
        type(r, R.id.edit_password, password);
        type(r, R.id.edit_re_password, password);
        click(r, R.id.btn_next);
        // Reaching MainActivity proves the account exists before the phone is handed back.
        next(r, MainActivity.class);
        return phone;
    }

    private static Activity login(String phone, String password) {
        LoginActivity l = open(LoginActivity.class, null);
        type(l, R.id.edit_login_id, phone);
        type(l, R.id.edit_password, password);
        click(l, R.id.btn_login);
        // The caller decides what the outcome should be: a MainActivity start or the failure
        // dialog.
        return l;
    }

    @Test
    public void startGoesToLoginThenToMain() {
        PREFS.setLogedIn(false);
        // With the flag false the intro leads to login; with it true it leads to main and
        // finishes, so back does not return to it.
        next(open(IntroActivity.class, null), LoginActivity.class);
        PREFS.setLogedIn(true);
        IntroActivity intro = open(IntroActivity.class, null);
        next(intro, MainActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void logIn() throws Exception {
        String phone = registered("secret1");
        PREFS.setLogedIn(false);
        // An empty stored id leaves the login field blank, so the first click meets the
        // missing-phone check.
        PREFS.setLoginId("");
        LoginActivity l = open(LoginActivity.class, null);
        click(l, R.id.btn_login);
        told("请输入手机号。");
        type(l, R.id.edit_login_id, phone);
        click(l, R.id.btn_login);
        told("请输入密码。");
        // btn_regist with a phone that is already registered only toasts; the null check below
        // shows that no screen was started.
        click(l, R.id.btn_regist);
        told("已登录的电话号码。");
        assertNull(shadowOf(l).getNextStartedActivity());

        Activity wrong = login(phone, "wrong1");
        // A wrong password raises an alert and leaves the user logged out; its positive button
        // leads to password recovery with Type "Find".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(PREFS.isLogedIn());
        press(dialog);
        assertEquals("Find", next(wrong, EditPasswordActivity.class).getStringExtra("Type"));

        Activity right = login(phone, "secret1");
        next(right, MainActivity.class);
        assertTrue(PREFS.isLogedIn());
        assertEquals(phone, PREFS.getLoginId());
        // A freshly registered account reports a zero total.
        assertEquals("0.0", PREFS.getTotalPoint());
        assertTrue(right.isFinishing());
    }

    @Test
    public void register() throws Exception {
        String phone = String.format("1380000%04d", RANDOM.nextInt(9000));
        LoginActivity l = open(LoginActivity.class, null);
        type(l, R.id.edit_login_id, phone);
        click(l, R.id.btn_regist);
        Intent toRegist2 = next(l, Regist2Activity.class);
        // The typed phone travels on as the "phone" extra.
        assertEquals(phone, toRegist2.getStringExtra("phone"));

        Regist2Activity r2 = open(Regist2Activity.class, toRegist2);
        Button resend = r2.findViewById(R.id.btn_get_code);
        assertFalse(resend.isEnabled());
        // The resend button is disabled on arrival and enabled again once 61 seconds of looper
        // time pass; a second click sends a new code and restarts the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        click(r2, R.id.btn_get_code);
        assertFalse(resend.isEnabled());
        // Read after the resend, so it is the newest code.
        String code = sentCode(phone);
        click(r2, R.id.btn_next);
        told("验证码输入错误。");
        assertNull(shadowOf(r2).getNextStartedActivity());
        // a wrong code goes on with the password to Regist, which refuses it
        type(r2, R.id.edit_code, code.equals("0000") ? "0001" : "0000");
        click(r2, R.id.btn_next);
        // Regist2Activity does not test the code; it passes it on, and the register call from
        // Regist3Activity is what refuses it.
        Regist3Activity wrong = open(Regist3Activity.class, next(r2, Regist3Activity.class));
        type(wrong, R.id.edit_password, "123456");
        type(wrong, R.id.edit_re_password, "123456");
        click(wrong, R.id.btn_next);
        told("验证码输入错误。");
        assertNull(shadowOf(wrong).getNextStartedActivity());
        type(r2, R.id.edit_code, code);
        // This second start from r2 is the one opened as r3 below.
        click(r2, R.id.btn_next);

        Regist3Activity r3 = open(Regist3Activity.class, next(r2, Regist3Activity.class));
        // Rows are password, repeat, expected toast; the checks fire in this order: empty
        // password, empty repeat, five characters being too short, and then a mismatch.
        String[][] checks = {{"", "", "请输入密码。"}, {"12345", "", "请输入确认密码。"},
                {"12345", "12345", "请输入6位以上的数字或字母。"}, {"123456", "654321", "密码不一致。"}};
        for (String[] check : checks) {
            type(r3, R.id.edit_password, check[0]);
            type(r3, R.id.edit_re_password, check[1]);
            click(r3, R.id.btn_next);
            told(check[2]);
        }
        // Cleared so the assertion below proves that registration set the flag.
        PREFS.setLogedIn(false);
        type(r3, R.id.edit_password, "123456");
        type(r3, R.id.edit_re_password, "123456");
        click(r3, R.id.btn_next);
        told("注册成功。");
        next(r3, MainActivity.class);
        assertTrue(PREFS.isLogedIn() && PREFS.isRegist());
        assertEquals(phone, PREFS.getLoginId());

        // the same phone again: Regist refuses it
        Regist3Activity again = open(Regist3Activity.class, toRegist2);
        // The reused intent carries the phone that has just registered, so the service turns it
        // away.
        type(again, R.id.edit_password, "123456");
        type(again, R.id.edit_re_password, "123456");
        click(again, R.id.btn_next);
        told("已登录的电话号码。");
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void findAndChangePassword() throws Exception {
        String phone = registered("first1");
        EditPasswordActivity find = open(EditPasswordActivity.class, new Intent().putExtra("Type", "Find"));
        click(find, R.id.btn_get_code);
        told("请输入手机号。");
        // The suffix 9999 lies outside the 0000 to 8999 range used by registered(), so no test
        // here registers this phone.
        type(find, R.id.edit_phone, "13800009999");
        click(find, R.id.btn_get_code);
        told("未登录的手机号码。");
        type(find, R.id.edit_phone, phone);
        click(find, R.id.btn_get_code);
        told("发送成功。");
        String code = sentCode(phone);
        String wrongCode = code.equals("0000") ? "0001" : "0000";
        // Rows are code, new password, repeat, toast; the wrong-code row comes before the
        // short-password row because the code is checked ahead of length.
        String[][] checks = {{"", "", "", "请输入验证码。"}, {code, "", "", "请输入新密码。"},
                {code, "second2", "", "请输入确认密码。"}, {wrongCode, "second2", "second2", "验证码输入错误。"},
                {code, "short", "short", "请输入6位以上的数字或字母。"}, {code, "second2", "second3", "密码不一致。"}};
        for (String[] check : checks) {
            type(find, R.id.edit_code, check[0]);
            type(find, R.id.edit_new_password, check[1]);
            type(find, R.id.edit_re_password, check[2]);
            click(find, R.id.btn_save);
            told(check[3]);
        }
        // The code and "second2" stay from the last row; only the repeat is corrected.
        type(find, R.id.edit_re_password, "second2");
        click(find, R.id.btn_save);
        told("修改成功。");
        assertTrue(find.isFinishing());
        // Logging in with the new password proves the change reached the service.
        next(login(phone, "second2"), MainActivity.class);

        AccountActivity account = open(AccountActivity.class, null);
        account.findViewById(R.id.btn_edit_password).performClick();
        EditPasswordActivity edit = open(EditPasswordActivity.class, next(account, EditPasswordActivity.class));
        EditText editPhone = edit.findViewById(R.id.edit_phone);
        assertEquals(phone, editPhone.getText().toString());
        // Reached from the account screen, the form fills in the stored phone and locks it.
        assertFalse(editPhone.isEnabled());
        click(edit, R.id.btn_get_code);
        type(edit, R.id.edit_code, sentCode(phone));
        type(edit, R.id.edit_new_password, "third33");
        type(edit, R.id.edit_re_password, "third33");
        click(edit, R.id.btn_save);
        told("修改成功。");
        next(login(phone, "third33"), MainActivity.class);
    }

    @Test
    public void deleteAccount() throws Exception {
        String phone = registered("delete1");
        AccountActivity account = open(AccountActivity.class, null);
        assertEquals(phone, ((TextView) account.findViewById(R.id.txt_phone)).getText().toString());
        account.findViewById(R.id.btn_delete_account).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog());
        // The delete answer arrives later; peeking waits for the start without removing the intent
        // that next() checks below.
        Wait.until("deleted", () -> shadowOf(account).peekNextStartedActivity() != null);
        told("删除成功。");
        assertFalse(PREFS.isLogedIn());
        assertEquals("", PREFS.getLoginId());
        // The intro now leads to login because deletion cleared the logged-in flag.
        next(open(IntroActivity.class, next(account, IntroActivity.class)), LoginActivity.class);
        // the service forgot the phone: its password no longer logs in
        login(phone, "delete1");
        // The failure alert shows that the old password is rejected.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void myInfo() throws Exception {
        registered("myinfo1");
        MyInfoActivity info = open(MyInfoActivity.class, null);
        // The screen loads the user first; until the header hides, the form is not filled.
        Wait.until("user", () -> info.proHeader.getVisibility() == View.GONE);
        Button birthday = info.findViewById(R.id.btn_birthday);
        assertEquals("", birthday.getText().toString());
        click(info, R.id.btn_save);
        // Saving with no birthday chosen only toasts.
        told("请选择出生年。");

        birthday.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 4 is May and the button shows 1990-5-17.
        picker.updateDate(1990, 4, 17);
        press(picker);
        assertEquals("1990-5-17", birthday.getText().toString());
        info.findViewById(R.id.rbtn_man).performClick();
        assertFalse(((RadioButton) info.findViewById(R.id.rbtn_woman)).isChecked());
        click(info, R.id.btn_save);
        told("保存成功。");
        assertEquals("1990-5-17", PREFS.getAge());
        // Choosing rbtn_man stores sex 1.
        assertEquals(1, PREFS.getSex());
        // a failed save, as the worker hands it to the screen, gives the button back
        View save = info.findViewById(R.id.btn_save);
        save.performClick();
        int toasts = ShadowToast.shownToastCount();
        // Feeds the screen the failure callback directly, while the real request is still out, to
        // check that the button comes back enabled.
        info.onListFailed(ResultWorker.getSingleton());
        assertTrue(save.isEnabled());
        // Waits for the real save's toast so it cannot land during a later check.
        Wait.until("the save's own answer", () -> ShadowToast.shownToastCount() > toasts);

        // what the service holds shows on the next visit
        PREFS.setAge("");
        // Clearing the local copy makes the next screen fill its form from the service's answer.
        PREFS.setSex(0);
        MyInfoActivity again = open(MyInfoActivity.class, null);
        Wait.until("user", () -> again.proHeader.getVisibility() == View.GONE);
        assertEquals("1990-5-17", ((Button) again.findViewById(R.id.btn_birthday)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rbtn_man)).isChecked());
    }
}
