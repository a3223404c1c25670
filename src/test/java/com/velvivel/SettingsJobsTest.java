/*
 * Robolectric tests of the settings screen's FAQ, notice, feedback and version features against
 * the web service. Each test opens SystemSettingActivity, follows the intent it starts into the
 * next screen, and waits for asynchronous answers to fill lists, toasts or dialogs. Helpers read
 * TextViews under a root view, press dialog buttons and drain the main looper, and open the
 * sentence list.
 */
package com.velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivel.controller.PreferenceHelper;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.entry.SentenceEntity;
import com.velvivel.utils.Version;
import com.velvivel.view.activities.FeedbackActivity;
import com.velvivel.view.activities.MainActivity;
import com.velvivel.view.activities.SentenceActivity;
import com.velvivel.view.activities.SystemSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SystemSettingActivity's jobs against the web service stand-in: FAQ, notices, feedback, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The toast shown when no newer version exists.
     */
    private static final String LATEST = "已是最新版本。";

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A dialog's button answers through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The button's listener work posted to the main thread runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the settings button starts and waits for its list's rows. */
    private static ListView openSentences(SystemSettingActivity settings, int button, int rows) {
        settings.findViewById(button).performClick();
        // Removes the started intent, so each call to this helper sees the start its own click
        // caused.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SentenceActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(SentenceActivity.class, intent).setup().get().findViewById(R.id.list);
        // The list's child count grows as its rows are laid out after the answer arrives, so it is
        // polled until it equals rows.
        Wait.until("sentences", () -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void faqAndNoticesListTheirSentences() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        ListView faq = openSentences(settings, R.id.btn_faq, 3);
        // Index 1 is the second row of the FAQ.
        View row = faq.getChildAt(1);
        assertEquals("怎样兑换？", text(row, R.id.txt_title));
        View contents = row.findViewById(R.id.lay_contents);
        assertEquals(View.GONE, contents.getVisibility());
        // Each click on the title toggles the contents between GONE and VISIBLE.
        row.findViewById(R.id.lay_title).performClick();
        assertEquals(View.VISIBLE, contents.getVisibility());
        assertTrue(text(row, R.id.txt_contents).startsWith("可用金额达到100元"));
        row.findViewById(R.id.lay_title).performClick();
        assertEquals(View.GONE, contents.getVisibility());

        ListView notices = openSentences(settings, R.id.btn_notice, 2);
        assertEquals("新版本发布", text(notices.getChildAt(1), R.id.txt_title));
        assertEquals("2014-03-15", text(notices.getChildAt(1), R.id.txt_date));
        // a notice whose date is empty shows none, and the list goes on
        ((SentenceEntity) notices.getAdapter().getItem(1)).setInsDate("");
        // getView with a null convertView builds a new row from the changed entity instead of
        // reusing the displayed one.
        assertEquals("", text(notices.getAdapter().getView(1, null, notices), R.id.txt_date));
    }

    @Test
    public void feedbackIsToldWhenEmptyAndSentWhenWritten() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View save = feedback.findViewById(R.id.btn_save);
        // With no text, a toast appears and no request is sent, so the button stays enabled.
        save.performClick();
        assertEquals("请输入您的意见。", ShadowToast.getTextOfLatestToast());
        assertTrue("no request is sent", save.isEnabled());

        ((EditText) feedback.findViewById(R.id.edit_contents)).setText("锁屏广告很好");
        save.performClick();
        // The button is disabled while the request is pending.
        assertFalse("the request is on its way", save.isEnabled());
        // a failed request, as the worker hands it to the screen, gives the button back
        feedback.onListFailed(ResultWorker.getSingleton());
        assertTrue(save.isEnabled());
        Wait.until("MainActivity", () -> shadowOf(feedback).peekNextStartedActivity() != null);
        assertEquals("提交成功。", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void versionButtonOffersTheNewerVersionAndOpensItsAddress() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The version shown is the installed package's version name.
        assertEquals("1.0", text(settings.getWindow().getDecorView(), R.id.txt_version));
        // The quiet check on opening offers it too, with no toast.
        Wait.until("the opening check's dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Pressing the negative button on the opening check's dialog must start nothing.
        AlertDialog quiet = ShadowAlertDialog.getLatestAlertDialog();
        press(quiet, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.findViewById(R.id.btn_version).performClick();
        // Waits for a dialog object other than quiet, so the button's own check is the one
        // pressed.
        Wait.until("the button's dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != quiet);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The positive button opens the newer version's download address with ACTION_VIEW and
        // stores 1.1 as the update version, and no toast is shown.
        assertEquals("http://service.example/download/app-1.1.apk", open.getDataString());
        assertEquals("1.1", PreferenceHelper.getInstance().getUpdateVersion());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionButtonSaysLatestButTheOpeningCheckStaysQuiet() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed version name is set before the activity is built, so the screen and the
        // check both see 1.1. The stored update version is cleared so the wait below sees the
        // opening check write it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        Version.setUpdateVersion("");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals("1.1", text(settings.getWindow().getDecorView(), R.id.txt_version));
        Wait.until("the opening check", () -> "1.1".equals(Version.getUpdateVersion(settings)));
        // No toast after the opening check, so that check stays quiet even when already up to
        // date.
        assertNull(ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.btn_version).performClick();
        Wait.until("the toast", () -> LATEST.equals(ShadowToast.getTextOfLatestToast()));
        // The button's check shows only the toast, with no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
