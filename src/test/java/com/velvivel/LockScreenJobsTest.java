/*
 * Robolectric tests that drive the lock screen features through their real activities, services
 * and receivers. They check preferences, started intents, scheduled alarms and the SQLite Advert
 * table. A custom Environment shadow points the data directory at a per-test temporary folder,
 * which setUp sets, so every file the app writes lands under files; setUp must run before any
 * activity or service is built. Helpers turn taps and drags into MotionEvents sent through the
 * window, compare drawn pixels with resource pixels, and seed the current-advert preferences the
 * lock screen reads. Work that finishes later is awaited with Wait.until instead of being asserted
 * at once.
 */
package com.velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velvivel.WebServiceCalls.totalPoint;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.data.Money8DBHelper;
import com.velvivel.service.AdvertReceiver;
import com.velvivel.service.AdvertService;
import com.velvivel.service.CommonMethod;
import com.velvivel.service.LockScreenService;
import com.velvivel.view.activities.AdvertViewActivity;
import com.velvivel.view.activities.AdvertWebActivity;
import com.velvivel.view.activities.LockScreenActivity;
import com.velvivel.view.activities.SystemSettingActivity;
import com.velvivel.view.activities.WBShareActivity;
import com.velvivel.view.component.SlipButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The lock screen jobs: the switch, the screen-off lock screen and its slider, boot, and the
 * alarm-driven advert service, against the web service stand-in. Environment.getDataDirectory()
 * is the host's real /data under Robolectric, so the app's files folder is moved to a temporary one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenJobsTest.DataDir.class)
public class LockScreenJobsTest {

    @Implements(Environment.class)
    public static class DataDir extends ShadowEnvironment {
        /**
         * Shared by all tests and reassigned in each setUp, so after setUp it always points at the
         * current test's temporary root.
         */
        static File dir;

        @Implementation
        protected static File getDataDirectory() {
            return dir;
        }
    }

    /**
     * A new folder for each test, removed afterwards, so pictures, marker files and the database
     * from one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    PreferenceHelper pref;
    File files;

    @Before
    public void setUp() {
        DataDir.dir = tmp.getRoot();
        // The test expects the app's files folder at this path under the redirected root. Pictures
        // are copied in here, and the service's saved images are looked for here.
        files = new File(tmp.getRoot(), "data/com.velvivel/files");
        app = RuntimeEnvironment.getApplication();
        // The preference singleton holds the flag and current-advert state shared by the app and
        // the test, so each scenario sets the flag explicitly instead of relying on earlier tests.
        pref = PreferenceHelper.getInstance();
    }

    ShadowApplication shadowApp() {
        return shadowOf(app);
    }

    /**
     * Shadow of the system AlarmManager, used both to read the alarms the app scheduled and to
     * fire them by hand.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The switch saves the flag, starts the service and sets the alarm; the screen shows the stored state. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchSavesFlagStartsServiceAndShowsStoredState() {
        // The flag starts off, so the first tap turns the switch on and the second turns it off
        // again.
        pref.setIsWatchAdvert(false);
        SlipButton button = Robolectric.buildActivity(SystemSettingActivity.class).setup().get()
                .findViewById(R.id.btn_on_off);
        // Compares a single pixel of the drawn button with the same pixel of the btn_off picture;
        // see shown and picture.
        assertEquals(picture(R.drawable.btn_off), shown(button));

        tap(button);
        assertTrue(pref.isWatchAdvert());
        assertEquals(picture(R.drawable.btn_on), shown(button));
        // getNextStartedService removes the entry it returns, so the assertNull after the second
        // tap proves that turning off started nothing new.
        assertEquals(LockScreenService.class.getName(), shadowApp().getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        // The alarm's PendingIntent wraps an intent aimed at AdvertReceiver, so each hourly firing
        // goes through that receiver.
        assertEquals(AdvertReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        tap(button);
        assertFalse(pref.isWatchAdvert());
        assertNull(shadowApp().getNextStartedService());

        // The flag is set directly and a fresh activity is built, so this checks that the switch
        // reads the stored state on creation, not only after a tap.
        pref.setIsWatchAdvert(true);
        button = Robolectric.buildActivity(SystemSettingActivity.class).setup().get().findViewById(R.id.btn_on_off);
        assertEquals(picture(R.drawable.btn_on), shown(button));
    }

    /** Screen off opens the lock screen (only with the flag); right drag unlocks, a short one springs back. */
    @Test
    public void screenOffOpensLockScreenThatUnlocksOrSpringsBack() throws Exception {
        // The service is created first, so its screen-off handling is in place before the
        // broadcasts below.
        Robolectric.buildService(LockScreenService.class).create();
        pref.setIsWatchAdvert(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The condition is true at once; the call only makes the broadcast get handled before the
        // assertion that no activity started.
        Wait.until("screen off handled", () -> true);
        assertNull(shadowApp().getNextStartedActivity());

        pref.setIsWatchAdvert(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // peek leaves the intent queued, so the getNextStartedActivity on the next line still
        // returns it.
        Wait.until("lock screen", () -> shadowApp().peekNextStartedActivity() != null);
        Intent opened = shadowApp().getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());

        // The current advert's local picture is the background; its price is shown.
        files.mkdirs();
        // current(1, …) sets the image name to a URL ending in advert1.png, and the lock screen is
        // expected to load its background from the local copy with that name.
        Files.copy(Paths.get("stubs/money8/images/advert1.png"), new File(files, "advert1.png").toPath());
        current(1, 1, "0.1");
        // Built from the service's own intent, so the activity gets exactly the extras it was
        // started with.
        Activity lock = Robolectric.buildActivity(LockScreenActivity.class, opened).setup().get();
        View root = ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        // sameAs compares the two bitmaps pixel for pixel.
        assertTrue(((BitmapDrawable) root.getBackground()).getBitmap().sameAs(AdvertJobsTest.served("advert1")));
        assertEquals("0.1元", ((TextView) lock.findViewById(R.id.txt_left_money)).getText().toString());

        View slider = lock.findViewById(R.id.lay_un_lock);
        // A 40 px drag to the right is too short: the slider scrolls back to 0 and the activity
        // stays open, while 120 px unlocks it.
        drag(lock, 40);
        assertEquals(0, slider.getScrollX());
        assertFalse(lock.isFinishing());
        drag(lock, 120);
        assertTrue(lock.isFinishing());
        // Unlocking only finishes the lock screen; it starts no other activity.
        assertNull(shadowApp().getNextStartedActivity());
    }

    /** A left drag does what the current advert's type says, pays for 3 and 4, and finishes. */
    @Test
    public void leftDragOpensTheAdvertByType() throws Exception {
        // The baseline for the later check that the points paid for types 3 and 4 add up.
        double before = totalPoint();
        // Cleared so the wait below sees only the request this loop causes.
        WXAPIFactory.lastReq = null;
        // Indexed by type, so slots 0 and 1 stay unused; type 5 starts no activity, so its slot
        // holds null.
        Intent[] opened = new Intent[7];
        for (int type = 2; type <= 6; type++) {
            // id and type are equal, so the link is "link" + type; type 4, for example, gives
            // link4, which is dialled as tel:link4.
            current(type, type, "1");
            Activity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
            drag(lock, -120);
            assertTrue(lock.isFinishing());
            // Returns null when the type starts nothing, which is what slot 5 checks.
            opened[type] = shadowApp().getNextStartedActivity();
        }
        assertEquals(AdvertWebActivity.class.getName(), opened[2].getComponent().getClassName());
        assertEquals("link2", opened[2].getStringExtra("linkurl"));
        assertEquals(AdvertViewActivity.class.getName(), opened[3].getComponent().getClassName());
        assertEquals("3", opened[3].getStringExtra("type"));
        assertEquals(Intent.ACTION_DIAL, opened[4].getAction());
        assertEquals("tel:link4", opened[4].getDataString());
        assertNull(opened[5]);
        assertEquals(WBShareActivity.class.getName(), opened[6].getComponent().getClassName());
        // SetPoint for advert 3 (0.5) and advert 4 (0.3); the timeline share of advert 5.
        Wait.until("points for 3 and 4", () -> Math.abs(totalPoint() - before - 0.8) < 0.001);
        // lastReq records the request the app hands to WeChat; scene Timeline and the link of type
        // 5 identify that share.
        Wait.until("WeChat share", () -> WXAPIFactory.lastReq != null);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
        assertEquals("link5", WXAPIFactory.lastReq.message.mediaObject.webpageUrl);
    }

    /** Boot starts the service and sets the alarm only with the flag on. */
    @Test
    public void bootStartsLockScreenOnlyWithFlag() {
        // With the flag off, boot must leave both the service queue and the alarm list empty.
        pref.setIsWatchAdvert(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The condition is true at once; the call only makes the boot broadcast get handled before
        // the assertions.
        Wait.until("boot handled", () -> true);
        assertNull(shadowApp().getNextStartedService());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        pref.setIsWatchAdvert(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Wait.until("service started", () -> shadowApp().peekNextStartedService() != null);
        assertEquals(LockScreenService.class.getName(), shadowApp().getNextStartedService().getComponent().getClassName());
        // Exactly one alarm, so the boot path schedules a single repeating alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    /**
     * The alarm starts AdvertService only with the flag on; the service sends the city,
     * fetches and keeps the adverts, then pays the current one; at count 35 it clears the files.
     */
    @Test
    public void alarmRunsAdvertServiceThatFetchesThenPays() throws Exception {
        pref.setIsWatchAdvert(false);
        // Scheduling happens here, so peekNextScheduledAlarm has an alarm to fire. Peeking leaves
        // it scheduled, so the same alarm is fired again once the flag is on.
        CommonMethod.registAdvertReceiver(app);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Wait.until("alarm handled", () -> true);
        assertNull(shadowApp().getNextStartedService());
        pref.setIsWatchAdvert(true);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Wait.until("service started", () -> shadowApp().peekNextStartedService() != null);
        // The same start intent is reused for all three service runs below.
        Intent start = shadowApp().getNextStartedService();
        assertEquals(AdvertService.class.getName(), start.getComponent().getClassName());

        // First run: no advert kept, so the city is sent and the adverts fetched.
        totalPoint(); // the stand-in knows the device from here on
        // A current advert ID of 0 means no advert is kept, and the city flag is reset, so the
        // first run must send the city and fetch the adverts.
        pref.setIsUpdatedCity(false);
        pref.setCurrentAdvertID(0);
        pref.setDayCount(3);
        // startCommand(flags 0, startId n); the start IDs 1, 2 and 3 count the three runs.
        Robolectric.buildService(AdvertService.class, start).create().startCommand(0, 1);
        // Read right after startCommand returns, before any wait, so the day count changes
        // synchronously within the run.
        assertEquals(5, pref.getDayCount());
        Wait.until("city sent", () -> pref.isUpdatedCity());
        // expectedAdvertID picks the advert that should be current at this minute, as the service
        // does.
        Wait.until("adverts kept", () -> pref.getCurrentAdvertID() == expectedAdvertID());
        // Six rows in the Advert table after the fetch.
        assertEquals(6, advertRows());
        Wait.until("images saved", () -> new File(files, "advert1.png").exists() && new File(files, "advert5.png").exists());

        // Second run: the current advert is at hand, so its price is paid (SetPoint type 1).
        double before = totalPoint();
        // The price is stored as a string, so it is parsed to compare with the change in total
        // points.
        double price = Double.parseDouble(pref.getCurrentPrice());
        Robolectric.buildService(AdvertService.class, start).create().startCommand(0, 2);
        Wait.until("paid", () -> Math.abs(totalPoint() - before - price) < 0.001);
        assertEquals(5, pref.getDayCount());

        // At 35 the files go and the count starts again; the adverts are fetched anew.
        File old = new File(files, "old.png");
        // A marker file that is not an advert picture; its removal shows the files folder was
        // cleared.
        assertTrue(old.createNewFile());
        try (SQLiteDatabase db = new Money8DBHelper(app).getWritableDatabase()) {
            // The Advert table is emptied so the refetch shows as the row count going from 0 back
            // to 6.
            db.delete("Advert", null, null);
        }
        // 34 makes this run reach 35, after which the count starts again at 1.
        pref.setDayCount(34);
        Robolectric.buildService(AdvertService.class, start).create().startCommand(0, 3);
        assertFalse(old.exists());
        assertEquals(1, pref.getDayCount());
        Wait.until("adverts kept again", () -> advertRows() == 6);
    }

    /** The advert data.json runs now: 1 all day, the others from their start (the later start wins). */
    static int expectedAdvertID() {
        // HH:mm is zero-padded, so string comparison follows clock order. For example, "13:05" is
        // not before "12:00" but is before "14:00", so the loop stops raising the ID at i = 1 and
        // returns 3. Any time before "08:00" keeps 1.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String[] starts = {"08:00", "12:00", "14:00", "18:00", "21:00"};
        int id = 1;
        for (int i = 0; i < starts.length; i++)
            if (now.compareTo(starts[i]) >= 0)
                id = i + 2;
        return id;
    }

    /**
     * Opens a new helper on each call; try-with-resources closes the database, so polling this in
     * a wait leaves no connection open.
     */
    int advertRows() {
        try (SQLiteDatabase db = new Money8DBHelper(app).getReadableDatabase()) {
            return (int) DatabaseUtils.queryNumEntries(db, "Advert");
        }
    }

    /**
     * Writes every current-advert preference the lock screen reads: the link, title and share
     * message come from type, the image name comes from id, and the share image is always advert1.
     */
    void current(int id, int type, String price) {
        pref.setCurrentAdvertID(id);
        pref.setCurrentType(type);
        pref.setCurrentPrice(price);
        pref.setCurrentLinkUrl("link" + type);
        pref.setCurrentTitle("advert " + type);
        pref.setCurrentImageName("http://service.example/images/advert" + id + ".png");
        pref.setCurrentShareImage("http://service.example/images/advert1.png");
        pref.setCurrentShareMsg("share " + type);
    }

    /** A finger put on the knob's centre, moved by dx and lifted, through the window. */
    static void drag(Activity activity, float dx) {
        // The finger starts at the knob's centre in window coordinates, so the activity routes the
        // events down to the knob as a real touch would.
        View knob = activity.findViewById(R.id.img_un_lock);
        int[] at = new int[2];
        knob.getLocationInWindow(at);
        float x = at[0] + knob.getWidth() / 2f;
        float y = at[1] + knob.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share down time t and move only along x; the move comes 50 ms after the
        // down and the up 100 ms after it, so the slider sees a horizontal drag ending at x + dx.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The cast requires the view to sit in an Activity; the down and up at the same point, 50
        // ms apart, make a click.
        Activity activity = (Activity) view.getContext();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The colour at the switch's left edge, as drawn. */
    static int shown(View view) {
        // The view must already be laid out, because a zero width or height would make
        // createBitmap throw. The test using this runs with native graphics, so draw produces real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // x = 6 at the vertical middle is the point compared with picture().
        return bitmap.getPixel(6, view.getHeight() / 2);
    }

    static int picture(int id) {
        // Samples the same point of the decoded resource; it matches shown() only when the button
        // draws this picture so that the two points line up.
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
        return bitmap.getPixel(6, bitmap.getHeight() / 2);
    }
}
