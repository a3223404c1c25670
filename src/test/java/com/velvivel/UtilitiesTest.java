/*
 * Checks PreferenceHelper and the utility classes on the Robolectric application, each through its
 * public calls. loadSettings resets the helper's singleton by reflection, so a test can reread the
 * settings as a fresh start would. Tests that depend on background work or broadcasts run the main
 * looper, either through Wait.until or by idling it directly, before asserting. The bitmap test
 * fetches images over HTTP through ImageUtil and clears CacheManager around its checks.
 */
package com.velvivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velvivel.controller.PreferenceHelper;
import com.velvivel.data.Money8DBHelper;
import com.velvivel.data.UserResult;
import com.velvivel.utils.BytesUtil;
import com.velvivel.utils.CacheManager;
import com.velvivel.utils.DataUtility;
import com.velvivel.utils.ImageUtil;
import com.velvivel.utils.NetworkStater;
import com.velvivel.utils.StringEncoder;
import com.velvivel.utils.TimeUtil;
import com.velvivel.utils.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;

/** PreferenceHelper and the utilities, each through its own code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {

    /** Loads the settings anew from the preferences file, as at a new start. */
    private static PreferenceHelper loadSettings() throws Exception {
        // Setting the private static instance to null makes getInstance build a new helper, which
        // reads the preferences file again instead of returning cached values.
        Field instance = PreferenceHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return PreferenceHelper.getInstance();
    }

    @Test
    public void preferenceValuesAreReadAfterLoadingFromDisk() throws Exception {
        PreferenceHelper settings = loadSettings();
        // The values are checked only after a reload, which proves they reached the file and were
        // not just kept in memory.
        settings.setTotalPoint("12.5");
        settings.setCurrentAdvertID(7);
        settings.setShortcutInstalled(true);
        // The file name and key must match what PreferenceHelper writes, or the wait below never
        // ends.
        SharedPreferences disk = RuntimeEnvironment.getApplication().getSharedPreferences("sds.myhealth.settings", Context.MODE_PRIVATE);
        // The helper's writes reach the file later, so this polls the last value set and runs the
        // main looper between checks, failing after 20 seconds.
        Wait.until("the writer", () -> disk.getBoolean("settings.shortcut.installed", false));
        settings = loadSettings();
        assertEquals("12.5", settings.getTotalPoint());
        assertEquals(7, settings.getCurrentAdvertID());
        assertTrue(settings.isShortcutInstalled());
        // later tests start from settings as a new install has them
        disk.edit().clear().commit();
        // Reloading drops the old values the singleton still holds.
        loadSettings();
    }

    @Test
    public void timeUtilParsesEachPatternFormatsAndCompares() throws Exception {
        // All three layouts must give the same instant; the input is the assertion message, so a
        // failing layout names itself.
        for (String given : new String[] {"20120715124836", "2012-07-15 12:48:36", "2012/07/15 12:48:36"}) {
            assertEquals(given, "2012/07/15 12:48:36", TimeUtil.getYmdHms(TimeUtil.parse(given)));
        }
        // the zoned patterns give that instant in this machine's zone
        String local = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse("2012-07-15 12:48:36 +0000"));
        // The expected string is built from the same instant with SimpleDateFormat, so the test
        // passes in any default time zone.
        assertEquals(local, TimeUtil.getYmdHms(TimeUtil.parse("15 Jul 2012 12:48:36 +0000")));
        assertEquals(local, TimeUtil.getYmdHms(TimeUtil.parse("Sun, 15 Jul 2012 12:48:36 +0000")));
        // Text that fits no layout gives null, not an exception.
        assertNull(TimeUtil.parse("July 15"));
        // Single-digit fields are accepted and the output is zero-padded: "2012/7/15 1:2:3" gives
        // "2012/07/15".
        assertEquals("2012/07/15", TimeUtil.getYmd(TimeUtil.parse("2012/7/15 1:2:3")));
        assertEquals("2012년 07월 15일 (01:02:03)", TimeUtil.getYmdHms2(TimeUtil.parse("2012/7/15 1:2:3")));
        // A null date formats as an empty string.
        assertEquals("", TimeUtil.getYmdHms(null));

        Application app = RuntimeEnvironment.getApplication();
        // The time is in milliseconds: 65000 is 65 s, shown as "1:05". 3725000 is 1 h 2 min 5 s,
        // shown as "1:02:05", so an hour field appears in these cases only when hours are present.
        assertEquals("1:05", TimeUtil.makeTimeString(app, 65000));
        assertEquals("1:02:05", TimeUtil.makeTimeString(app, 3725000));

        // Minute-precision strings: the result is 1 when the first is later, -1 when it is
        // earlier, and 0 when they are equal.
        assertEquals(1, TimeUtil.compare_date("2014-03-01 12:30", "2014-03-01 11:00"));
        assertEquals(-1, TimeUtil.compare_date("2014-03-01 08:00", "2014-03-01 20:00"));
        assertEquals(0, TimeUtil.compare_date("2014-03-01 08:00", "2014-03-01 08:00"));
        // Unparseable input also gives 0.
        assertEquals(0, TimeUtil.compare_date("today", "2014-03-01 08:00"));
    }

    @Test
    public void encodersBytesAndDates() throws Exception {
        // The map becomes a query after "?", with space encoded as "+" and "&" as "%26"; a null
        // map returns the path unchanged.
        assertEquals("/p?q=a+b%26c", StringEncoder.getEncodeUrlString("/p", Collections.singletonMap("q", "a b&c")));
        assertEquals("/p", StringEncoder.getEncodeUrlString("/p", null));
        // A round trip through bytes keeps non-ASCII text intact.
        assertEquals("积分", StringEncoder.getEncodedString(StringEncoder.getEncodedBytes("积分")));
        assertEquals("a+b", StringEncoder.getEncodedString("a b"));
        assertEquals("abc", DataUtility.encodeData("abc", "UTF-8"));
        // An unknown charset gives an empty string rather than throwing.
        assertEquals("", DataUtility.encodeData("abc", "no-such-charset"));

        byte[] data = {1, 2, 3};
        // The stream is read to its end; an IOException while reading gives null.
        assertArrayEquals(data, BytesUtil.downloadStream(new ByteArrayInputStream(data)));
        assertNull(BytesUtil.downloadStream(new InputStream() {
            public int read() throws java.io.IOException {
                throw new java.io.IOException("broken");
            }
        }));
        File file = File.createTempFile("bytes", ".bin");
        assertTrue(BytesUtil.writeBytes(data, file));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // A directory cannot be written as a file, so writeBytes returns false instead of
        // throwing.
        assertFalse(BytesUtil.writeBytes(data, file.getParentFile()));

        UserResult result = new UserResult();
        // The setter takes the "T"-separated form and the getter shows "yyyy.MM.dd HH:mm",
        // dropping the seconds: "2014-03-01T09:05:30" becomes "2014.03.01 09:05".
        result.setStart_date("2014-03-01T09:05:30");
        result.setEnd_date("2014-12-31T23:59:59");
        assertEquals("2014.03.01 09:05", result.getStart_date());
        assertEquals("2014.12.31 23:59", result.getEnd_date());
        result.setStart_date(null);
        // null stays null, and a date in another layout ("31.12.2014") also reads back as null.
        result.setEnd_date("31.12.2014");
        assertNull(result.getStart_date());
        assertNull(result.getEnd_date());

        // The version name comes from the app's package info; a null context gives an empty
        // string.
        assertEquals("1.0", Version.getCurrentVersion(RuntimeEnvironment.getApplication()));
        assertEquals("", Version.getCurrentVersion(null));
    }

    @Test
    public void bitmapsFromTheServiceAreCached() throws Exception {
        String url = "http://service.example/images/share5.png";
        // Clearing first makes the first call download and decode instead of hitting a cached
        // entry.
        CacheManager.Clear();
        Bitmap share = ImageUtil.getBitmapFromURL(url);
        assertEquals(120, share.getWidth());
        // The second call returns the very Bitmap object kept by CacheManager.
        assertSame(share, ImageUtil.getBitmapFromURL(url));
        // A missing image gives null.
        assertNull(ImageUtil.getBitmapFromURL("http://service.example/images/none.png"));
        CacheManager.Clear();
        // After Clear the image is fetched and decoded again, giving a new object.
        assertNotSame(share, ImageUtil.getBitmapFromURL(url));
        // at the asked size the scaled image is the decoded one
        byte[] png = Files.readAllBytes(new File("stubs/money8/images/share5.png").toPath());
        // Asked for 120 by 120, the 120-pixel-wide image keeps its width.
        assertEquals(120, ImageUtil.decodeBytes(png, 120, 120).getWidth());
    }

    @Test
    public void networkStaterChecksConnectionsAndCallsItsListeners() {
        // destroy first, so getInstance builds a new stater that registers its receivers on this
        // test's application.
        NetworkStater.destroy();
        NetworkStater stater = NetworkStater.getInstance();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        assertTrue(stater.isWifiConnected());
        assertFalse(stater.isMobileConnected());
        // isNetworkConnected holds when either link is up; here wifi is connected and mobile is
        // not.
        assertTrue(stater.isNetworkConnected());
        // With the wifi info removed and mobile disconnected, no link remains.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(stater.isNetworkConnected());

        int[] calls = {0};
        NetworkStater.INetworkStateChangedListener listener = () -> calls[0]++;
        assertTrue(stater.addWifiStateChangedListener(listener));
        // Adding the same listener twice still returns true, yet one broadcast counts once, so it
        // is called only once.
        assertTrue(stater.addWifiStateChangedListener(listener));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so nothing reaches the listener until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        // After removal a further broadcast leaves the count at 1.
        assertTrue(stater.removeWifiStateChangedListener(listener));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);

        int[] plugged = {-1};
        stater.addHeadSetPlugListener(state -> plugged[0] = state);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, plugged[0]);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // This runs only the receiver, which posts the listener call. Removing the listener before
        // idle shows the posted call looks up the listener when it runs, so plugged stays at 1.
        shadowOf(Looper.getMainLooper()).runOneTask(); // received, the call posted
        stater.removeHeadSetPlugListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, plugged[0]);
        NetworkStater.destroy();
        // destroy also unregisters the media button receiver.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON)));
    }

    @Test
    public void dbHelperUpgradeDropsAndRecreatesTheAdvertTable() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds version 1 of the same database file, with a one-column Advert table holding one
        // row, as an older install would have it.
        SQLiteOpenHelper first = new SQLiteOpenHelper(app, "Money8.db", null, 1) {
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Advert (Id INTEGER)");
                db.execSQL("INSERT INTO Advert VALUES (7)");
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase forces onCreate; closing releases the file for Money8DBHelper.
        first.getWritableDatabase();
        first.close();
        Money8DBHelper helper = new Money8DBHelper(app);
        // Opening through Money8DBHelper runs its upgrade. An empty table with 12 columns,
        // including ShareMsg, shows Advert was dropped and recreated, not altered in place.
        try (Cursor advert = helper.getWritableDatabase().rawQuery("SELECT * FROM Advert", null)) {
            assertEquals(0, advert.getCount());
            assertEquals(12, advert.getColumnCount());
            assertTrue(advert.getColumnIndex("ShareMsg") >= 0);
        }
        helper.close();
    }
}
