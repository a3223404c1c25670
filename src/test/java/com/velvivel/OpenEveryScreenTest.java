package com.velvivel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.obronix.client.SNSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opens every Activity the manifest declares, each with the extras its callers give it. */
@RunWith(RobolectricTestRunner.class)
public class OpenEveryScreenTest {

    static Intent intentFor(Context context, String name) throws ClassNotFoundException {
        Intent intent = new Intent(context, Class.forName(name));
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "AdvertViewActivity":
                intent.putExtra("title", "advert").putExtra("type", "1")
                        .putExtra("image", "http://service.example/images/advert1.png")
                        .putExtra("linkurl", "").putExtra("shareimage", "").putExtra("sharemsg", "");
                break;
            case "AdvertWebActivity":
                intent.putExtra("linkurl", "http://service.example/images/advert2.png").putExtra("title", "web");
                break;
            case "Regist2Activity":
            case "Regist3Activity":
                intent.putExtra("phone", "13900000000").putExtra("code", "1234");
                break;
            case "EditPasswordActivity":
                intent.putExtra("Type", "Edit");
                break;
            case "SentenceActivity":
                intent.putExtra("type", 1);
                break;
            case "GroupChatInvitation":
                intent.putExtra("type", "groupchat").putExtra("room", "myroom@conference.server.example");
                break;
            case "Subscription":
                intent.putExtra("type", "subscription").putExtra("from", "user2@server.example");
                break;
            default:
                break;
        }
        return intent;
    }

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertTrue(activities.length >= 24);
        SNSService.start(context);
        try {
            for (ActivityInfo info : activities) {
                Intent intent = intentFor(context, info.name);
                Activity activity;
                try {
                    activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                            .setup().get();
                } catch (RuntimeException e) {
                    throw new AssertionError(info.name + " did not open", e);
                }
                assertNotNull(info.name, activity.getWindow().getDecorView());
            }
        } finally {
            SNSService.stop();
        }
    }
}
