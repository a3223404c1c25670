package com.velvivel;

import com.velvivel.controller.PreferenceHelper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Calls the web service stand-in directly, for the tests' setup and checks, as the app's requests do. */
public final class WebServiceCalls {

    private WebServiceCalls() {
    }

    /** POSTs the body to the named service and answers its result. */
    public static Object call(String name, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/WebService/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("result");
        }
    }

    /** The code last sent to this phone: the stand-in's outbox stands for its text message. */
    public static String sentCode(String phone) throws Exception {
        try (InputStream in = new URL("http://service.example/outbox?phone=" + phone).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("result");
        }
    }

    /** The user object of this device, as the stand-in keeps it. */
    public static JSONObject user() throws Exception {
        return (JSONObject) call("GetUserByDeviceID",
                new JSONObject().put("deviceID", PreferenceHelper.getInstance().getDeviceID()));
    }

    /** The device's TotalPoint as the stand-in keeps it. */
    public static double totalPoint() {
        try {
            return user().getDouble("TotalPoint");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
