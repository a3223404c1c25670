/*
 * Runs the advert list and the screens it opens as a user would: it loads MainActivity's six-row
 * list, taps rows and opens each resulting intent in AdvertViewActivity, AdvertWebActivity,
 * WBShareActivity or InviteActivity. WORDS, TIMES and IMAGES give the expected type word, time
 * span and image name for each row, by index. Images are checked by decoding the PNG files under
 * stubs/money8/images and comparing pixels with Bitmap.sameAs; native graphics mode gives decoded
 * bitmaps real pixels. Shares are seen through WXAPIFactory.lastReq, OffersManager.showOffersCount
 * and chooser intents, and point payouts through WebServiceCalls.totalPoint.
 */
package com.velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.velvivel.WebServiceCalls.totalPoint;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.appoffers.OffersManager;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.model.entry.AdvertEntity;
import com.velvivel.view.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** The advert jobs, each run as a user would against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvertJobsTest {

    /**
     * One entry per list row, in list order; row i shows WORDS[i], TIMES[i] and the image
     * IMAGES[i].
     */
    static final String[] WORDS = {"Time", "Web", "Coupon", "Tel", "Wechat", "Weibo"};
    static final String[] TIMES = {"00:00-23:59", "08:00-12:00", "12:00-14:00", "14:00-18:00", "18:00-21:00", "21:00-23:59"};
    static final String[] IMAGES = {"advert1", "advert2", "coupon3", "advert4", "advert5", "advert6"};

    /**
     * Waits for the adapter, which is set once the list request has been answered, then requires
     * exactly six rows.
     */
    static MainActivity openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        Wait.until("the advert list", () -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
        return main;
    }

    /** Taps the given adverts of the list in turn and returns the screens they open. */
    static ArrayList<Intent> tap(int... rows) {
        MainActivity main = openList();
        ListView list = main.findViewById(R.id.list);
        ArrayList<Intent> opened = new ArrayList<>();
        for (int i : rows) {
            // A freshly built row view is passed as the clicked view, with i as both position and
            // id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            opened.add(shadowOf(main).getNextStartedActivity());
        }
        return opened;
    }

    /**
     * An unreadable file becomes an AssertionError so callers, lambdas included, need no throws
     * clause.
     */
    static Bitmap decode(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Names map to files, so served("coupon3") reads coupon3.png.
     */
    static Bitmap served(String name) {
        return decode(new File("stubs/money8/images/" + name + ".png"));
    }

    /**
     * False while the view has no drawable or a non-bitmap one, so it works as a Wait condition
     * while the image loads.
     */
    static boolean shows(ImageView image, String name) {
        Drawable shown = image.getDrawable();
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().sameAs(served(name));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void advertListShowsRowsAndOpensTheTappedAdvert() {
        MainActivity main = openList();
        assertEquals("广告列表", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        ListView list = main.findViewById(R.id.list);
        // Row prices as displayed; row 1's "0.2" is the payout the web test expects.
        String[] prices = {"0.1元", "0.2元", "0.5元", "0.3元", "1.0元", "1.0元"};
        for (int i = 0; i < 6; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(WORDS[i], ((TextView) row.findViewById(R.id.txt_type)).getText().toString());
            assertEquals(TIMES[i], ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
            assertEquals(prices[i], ((TextView) row.findViewById(R.id.txt_price)).getText().toString());
            ImageView image = row.findViewById(R.id.img_advert);
            String name = IMAGES[i];
            // Each row's image arrives later, so the loop waits for it before checking reuse.
            Wait.until("row image " + name, () -> shows(image, name));
            View again = list.getAdapter().getView(i, null, list);
            // A rebuilt row gets the very same drawable object, so a loaded image is not fetched
            // again.
            assertSame(image.getDrawable(), ((ImageView) again.findViewById(R.id.img_advert)).getDrawable());
        }
        assertEquals("网页广告", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_title)).getText().toString());
        // an advert whose time is empty shows none, and the list goes on
        ((AdvertEntity) list.getAdapter().getItem(0)).setStartTime("");
        assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_time)).getText().toString());

        // The last tap is row 5, so the current-advert preferences checked at the end hold row 5's
        // values.
        ArrayList<Intent> opened = tap(0, 1, 2, 3, 4, 5);
        Intent web = opened.get(1);
        assertEquals(AdvertWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/", web.getStringExtra("linkurl"));
        assertEquals("网页广告", web.getStringExtra("title"));
        Intent tel = opened.get(3);
        assertEquals(AdvertViewActivity.class.getName(), tel.getComponent().getClassName());
        assertEquals("4", tel.getStringExtra("type"));
        assertEquals("电话广告", tel.getStringExtra("title"));
        assertEquals("01012345678", tel.getStringExtra("linkurl"));
        assertEquals("http://service.example/images/advert4.png", tel.getStringExtra("image"));
        Intent weibo = opened.get(5);
        assertEquals("6", weibo.getStringExtra("type"));
        assertEquals("http://service.example/images/share6.png", weibo.getStringExtra("shareimage"));
        assertEquals("分享到微博", weibo.getStringExtra("sharemsg"));
        PreferenceHelper pref = PreferenceHelper.getInstance();
        // Row index 5 carries advert id 6 and type 6.
        assertEquals(6, pref.getCurrentAdvertID());
        assertEquals(6, pref.getCurrentType());
        assertEquals("1.0", pref.getCurrentPrice());
        assertEquals("微博分享广告", pref.getCurrentTitle());
        assertEquals("http://www.example.com/weibo", pref.getCurrentLinkUrl());
        assertEquals("http://service.example/images/advert6.png", pref.getCurrentImageName());
        assertEquals("http://service.example/images/share6.png", pref.getCurrentShareImage());
        assertEquals("分享到微博", pref.getCurrentShareMsg());
    }

    @Test
    public void advertScreenDoesEachTypesAction() throws Exception {
        ArrayList<Intent> opened = tap(0, 1, 2, 3, 4, 5);

        AdvertViewActivity time = open(AdvertViewActivity.class, opened.get(0));
        // performClick returns false when no listener ran, so the time advert's right button does
        // nothing.
        assertFalse(time.findViewById(R.id.btn_right).performClick());
        View lay = time.findViewById(R.id.lay_advert), full = time.findViewById(R.id.ibtn_advert_full);
        // Tapping the advert hides its layout and shows the full-screen button; tapping that
        // button swaps them back.
        lay.performClick();
        assertEquals(View.INVISIBLE, lay.getVisibility());
        assertEquals(View.VISIBLE, full.getVisibility());
        full.performClick();
        assertEquals(View.VISIBLE, lay.getVisibility());
        assertEquals(View.INVISIBLE, full.getVisibility());
        time.findViewById(R.id.btn_left).performClick();
        assertTrue(time.isFinishing());

        // Keeps the phone advert's other extras but sets type "2" and a link, so the screen runs
        // its web action.
        Intent asView = new Intent(opened.get(3)).putExtra("type", "2").putExtra("linkurl", "http://www.example.com/");
        AdvertViewActivity web = open(AdvertViewActivity.class, asView);
        web.findViewById(R.id.btn_right).performClick();
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/", view.getDataString());

        // a coupon whose picture has not come (yet) saves nothing, and says so
        Intent noPicture = new Intent(opened.get(2)).putExtra("image", "http://service.example/images/none.png");
        open(AdvertViewActivity.class, noPicture).findViewById(R.id.btn_right).performClick();
        assertEquals("保存失败。", ShadowToast.getTextOfLatestToast());

        AdvertViewActivity coupon = open(AdvertViewActivity.class, opened.get(2));
        Wait.until("the coupon image", () -> shows(coupon.findViewById(R.id.img_advert), "coupon3"));
        coupon.findViewById(R.id.btn_right).performClick();
        assertEquals("保存到相册。", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "money8_image/coupon3.png");
        assertTrue(decode(saved).sameAs(served("coupon3")));
        // After the first save, the file and its folder are deleted and a plain file is made at
        // the folder's path, so the next save cannot write there and must toast failure.
        assertTrue(saved.delete() && saved.getParentFile().delete() && saved.getParentFile().createNewFile());
        coupon.findViewById(R.id.btn_right).performClick();
        assertEquals("保存失败。", ShadowToast.getTextOfLatestToast());

        AdvertViewActivity tel = open(AdvertViewActivity.class, opened.get(3));
        tel.findViewById(R.id.btn_right).performClick();
        Intent dial = shadowOf(tel).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01012345678", dial.getDataString());

        // Cleared so the wait below only sees this screen's request.
        WXAPIFactory.lastReq = null;
        AdvertViewActivity wechat = open(AdvertViewActivity.class, opened.get(4));
        wechat.findViewById(R.id.btn_right).performClick();
        Wait.until("the WeChat share", () -> WXAPIFactory.lastReq != null);
        SendMessageToWX.Req req = WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("分享给微信朋友圈", req.message.title);
        assertEquals("赚钱8", req.message.description);
        assertEquals("http://www.example.com/wechat", req.message.mediaObject.webpageUrl);
        byte[] thumb = req.message.thumbData;
        // The share thumbnail must be the share5 picture, not the advert image.
        assertTrue(BitmapFactory.decodeByteArray(thumb, 0, thumb.length).sameAs(served("share5")));

        AdvertViewActivity weibo = open(AdvertViewActivity.class, opened.get(5));
        weibo.findViewById(R.id.btn_right).performClick();
        Intent share = shadowOf(weibo).getNextStartedActivity();
        assertEquals(WBShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("分享到微博", share.getStringExtra("sharemsg"));
        assertEquals("http://www.example.com/weibo", share.getStringExtra("linkurl"));
    }

    /** Gives a request the app may have sent time to reach the service. */
    static void settle() throws InterruptedException {
        // Half a second of real time lets a background request arrive before the total is read
        // again.
        Thread.sleep(500);
        Wait.until("nothing more", () -> true);
    }

    @Test
    public void webAdvertPaysOnceAndOpensLinkAndOffers() throws Exception {
        Intent intent = tap(1).get(0);
        double before = totalPoint();
        AdvertWebActivity screen = open(AdvertWebActivity.class, intent);
        WebView webView = (WebView) ((LinearLayout) screen.findViewById(R.id.webview_advert)).getChildAt(0);
        assertEquals("http://www.example.com/", shadowOf(webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Progress 30 pays nothing; the settled total below proves it.
        chrome.onProgressChanged(webView, 30);
        settle();
        assertEquals(before, totalPoint(), 1e-6);
        // Reaching 50 triggers the payout; later progress must not pay again.
        chrome.onProgressChanged(webView, 50);
        Wait.until("the points", () -> {
            try {
                return totalPoint() > before;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        chrome.onProgressChanged(webView, 80);
        chrome.onProgressChanged(webView, 100);
        // At 100 the progress header is hidden.
        assertEquals(View.GONE, screen.proHeader.getVisibility());
        settle();
        // Exactly one payout of row 1's price: before plus 0.2.
        assertEquals(before + 0.2, totalPoint(), 1e-6);

        screen.findViewById(R.id.btn_right).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/", view.getDataString());

        View offers = screen.findViewById(R.id.btn_baidu_point);
        int shown = OffersManager.showOffersCount;
        offers.performClick();
        assertEquals(shown + 1, OffersManager.showOffersCount);
        // The offers button keeps the btn_recommend background after opening the offer wall.
        assertEquals(R.drawable.btn_recommend, shadowOf(offers.getBackground()).getCreatedFromResId());
    }

    @Test
    public void weiboShareAndInviteHandOverTheirTexts() {
        Intent weibo = new Intent(tap(5).get(0));
        WBShareActivity share = open(WBShareActivity.class, weibo.putExtra("sharemsg", "msg").putExtra("linkurl", "http://l/"));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the message, a space, then the link.
        assertEquals("msg http://l/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
        // With no extras the screen takes the message and link from the current-advert
        // preferences, which the tap of row 5 set.
        WBShareActivity fromLock = open(WBShareActivity.class, new Intent());
        chooser = shadowOf(fromLock).getNextStartedActivity();
        assertEquals("分享到微博 http://www.example.com/weibo",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A new install has no download link: the list's update check stores it, and the invitation
        // takes it from the check its own screen runs.
        String link = "http://service.example/download/app-1.1.apk";
        PreferenceHelper pref = PreferenceHelper.getInstance();
        // Cleared first so the wait proves the list's own update check stored the link.
        pref.setAppUpdateLink("");
        MainActivity main = openList();
        Wait.until("the list's update check", () -> link.equals(pref.getUpdateLink()));
        // Cleared again, so the invitation can only get the link from the check its own screen
        // runs.
        pref.setAppUpdateLink("");
        main.findViewById(R.id.btn_invite).performClick();
        InviteActivity invite = open(InviteActivity.class, shadowOf(main).getNextStartedActivity());
        TextView shown = invite.findViewById(R.id.txt_name);
        Wait.until("the invitation's link", () -> shown.getText().toString().endsWith(link));
        String invitation = shown.getText().toString();
        // Paired by index: btn_weixin sends to WXSceneSession and btn_pengyou to WXSceneTimeline.
        int[] buttons = {R.id.btn_weixin, R.id.btn_pengyou};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            invite.findViewById(buttons[i]).performClick();
            SendMessageToWX.Req req = WXAPIFactory.lastReq;
            assertEquals(scenes[i], req.scene);
            assertEquals(invitation, req.message.description);
            assertEquals(link, req.message.mediaObject.webpageUrl);
        }
        // These two buttons share through a chooser intent carrying the invitation text.
        for (int button : new int[] {R.id.btn_qq, R.id.btn_weibo}) {
            invite.findViewById(button).performClick();
            chooser = shadowOf(invite).getNextStartedActivity();
            assertEquals(invitation, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void sideMenuOpensClosesAndLeadsToEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = main.findViewById(R.id.lay_menu), content = main.findViewById(R.id.lay_main);
        View left = main.findViewById(R.id.btn_left);
        assertEquals(View.GONE, menu.getVisibility());
        left.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        Wait.until("the menu laid out", () -> menu.getWidth() > 0);
        // While open, the content slides right by the menu's full width.
        assertEquals(menu.getWidth(), content.getTranslationX(), 0.5);
        left.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(0, content.getTranslationX(), 0.5);

        left.performClick();
        // The first back closes an open menu; only the second one finishes the activity.
        main.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Paired by index with screens; the ad-list entry leads back to MainActivity.
        int[] buttons = {R.id.btn_ad_list, R.id.btn_point, R.id.btn_store, R.id.btn_invite, R.id.btn_accounts, R.id.btn_system};
        Class<?>[] screens = {MainActivity.class, MyMoneyActivity.class, MallActivity.class, InviteActivity.class,
                LoginActivity.class, SystemSettingActivity.class};
        InviteActivity invite = open(InviteActivity.class, new Intent());
        for (int i = 0; i < buttons.length; i++) {
            invite.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        }
        int shown = OffersManager.showOffersCount;
        // The app-list entry opens the offer wall and starts no activity.
        invite.findViewById(R.id.btn_app_list).performClick();
        assertEquals(shown + 1, OffersManager.showOffersCount);
        assertNull(shadowOf(invite).getNextStartedActivity());
    }
}
