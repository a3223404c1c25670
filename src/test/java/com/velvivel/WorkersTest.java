/*
 * Drives the app's request workers through WorkAPIHelper and ResultWorker against local socket
 * servers and the web service, and feeds the JSON parsers fixed bodies. Answer records which
 * listener callback arrived; await runs the main looper through Wait, because the workers report
 * there. Each socket test starts a server thread on a free loopback port. Closing the ServerSocket
 * at the end of the try block makes accept throw, and the thread then returns.
 */
package com.velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvivel.controller.HttpHeader;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.listener.IMoney8ListListener;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.parser.AdvertListJSonParser;
import com.velvivel.model.parser.ExchangeDayJSonParser;
import com.velvivel.model.parser.ProductListJSonParser;
import com.velvivel.model.parser.ResultJSonParser;
import com.velvivel.model.parser.UserJSonParser;
import com.velvivel.request.Money8ListRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The workers' retries, failures and cancel through WorkAPIHelper, and the parsers' rules. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

    private static final String SERVICE = "http://service.example/WebService/";

    /** What a worker hands its listener on the main looper. */
    static class Answer implements IMoney8ListListener {
        /**
         * Set on the main looper and read by the test on that same thread after idling.
         */
        boolean completed;
        boolean failed;

        public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
            completed = true;
        }

        public void onListFailed(Money8ListWorker worker) {
            failed = true;
        }

        Answer await() {
            Wait.until("the worker's answer", () -> completed || failed);
            return this;
        }
    }

    @Test
    public void unansweredRequestsFailAfterTheRetriesAndCancelSilencesTheListener() throws Exception {
        // takes each connection, reads the request and closes it unanswered
        AtomicInteger attempts = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back through getLocalPort.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket connection = silent.accept()) {
                        attempts.incrementAndGet();
                        // The 300 ms read timeout ends the drain for a client that keeps the
                        // connection open; the timeout is caught, the socket closes and the next
                        // connection is accepted and counted.
                        connection.setSoTimeout(300);
                        InputStream in = connection.getInputStream();
                        // Reads until the client closes or the timeout hits; no answer is ever
                        // written.
                        while (in.read(new byte[4096]) >= 0) {
                        }
                    } catch (SocketTimeoutException e) {
                    } catch (IOException closed) {
                        // Reached when accept fails after the server socket is closed, which ends
                        // the thread.
                        return;
                    }
                }
            }).start();
            Answer unanswered = new Answer();
            // true only means the request was queued; the outcome reaches the listener later.
            assertTrue(WorkAPIHelper.requestSendCode("http://localhost:" + silent.getLocalPort()
                    + "/WebService/SendMessageCode", new JSONObject().put("phone", "13700000001"), null, unanswered));
            assertTrue(unanswered.await().failed);
            // Three connections mean the worker made three attempts before reporting failure.
            assertEquals(3, attempts.get());
        }

        Answer notFound = new Answer();
        // An unknown service name makes the server's answer fail the request.
        WorkAPIHelper.requestSendCode(SERVICE + "NoSuchService", new JSONObject(), null, notFound);
        assertTrue(notFound.await().failed);

        String url = SERVICE + "GetSentencesByType?type=1";
        Answer canceled = new Answer();
        WorkAPIHelper.requestSentenceList(url, null, null, canceled);
        // Cancels by the same URL right after queueing.
        WorkAPIHelper.cancelScreenListDownload(url);
        // Gives the worker 1.5 s of looper runs in which any callback would arrive; none may.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(canceled.completed || canceled.failed);
    }

    @Test
    public void theCallersHeadersReachTheServerOnGetAndPost() throws Exception {
        // answers each request with result "0" and keeps its request line and headers
        List<String> heads = Collections.synchronizedList(new ArrayList<>());
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket connection = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                                StandardCharsets.UTF_8));
                        String head = "";
                        // The head ends at the first empty line.
                        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                            head += line + "\n";
                        }
                        heads.add(head);
                        if (head.startsWith("POST")) {
                            // (?s) lets ".*" cross newlines, so replaceAll leaves only the digits:
                            // "Content-Length: 14" gives "14", and that many body bytes are
                            // skipped.
                            in.skip(Long.parseLong(head.replaceAll("(?s).*Content-Length: (\\d+).*", "$1")));
                        }
                        // An HTTP/1.0 reply with no Content-Length, so the body ends when the
                        // socket closes at the end of the try block.
                        connection.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"result\":\"0\"}"
                                .getBytes(StandardCharsets.UTF_8));
                    } catch (IOException closed) {
                        return;
                    }
                }
            }).start();
            String url = "http://localhost:" + server.getLocalPort() + "/WebService/";
            Answer get = new Answer();
            // A plain GET through ResultWorker with HttpHeader's properties.
            assertTrue(ResultWorker.getSingleton().request(url + "GetVersion", get, HttpHeader.getProperty()));
            Answer getWithBody = new Answer();
            // A URL with a query and a null body.
            WorkAPIHelper.requestInitDisplay(url + "GetVersion?v=1", null, null, getWithBody);
            Answer post = new Answer();
            WorkAPIHelper.requestSendCode(url + "SendMessageCode", new JSONObject().put("phone", "1"), null, post);
            Answer postArray = new Answer();
            // The POST form whose body is a JSONArray.
            ResultWorker.getSingleton().request_postArray(url + "AddFeedback", new JSONArray().put(1), null, postArray,
                    HttpHeader.getProperty());
            // Each await runs the looper until its own answer is in.
            assertTrue(get.await().completed && getWithBody.await().completed && post.await().completed);
            assertTrue(postArray.await().completed);
        }
        // One head per request: two GETs and two POSTs.
        assertEquals(4, heads.size());
        for (String head : heads) {
            // Every request carries the exact User-Agent value and no Authorization header.
            assertTrue(head, head.contains("User-Agent: " + HttpHeader.getUserAgentValue() + "\n"));
            assertFalse(head, head.contains("Authorization"));
        }
    }

    private static InputStream body(String json) {
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsersKeepTheirRules() {
        ExchangeDayJSonParser day = new ExchangeDayJSonParser();
        // With both keys present the entity holds their values.
        assertTrue(day.parse(body("{\"result\":{\"ActiveDay\":3,\"ApplyDay\":7}}")));
        assertEquals(3, day.entity.getActiveDay());
        assertEquals(7, day.entity.getApplyDay());
        ExchangeDayJSonParser emptyDay = new ExchangeDayJSonParser();
        // An empty body counts as success with a null entity.
        assertTrue(emptyDay.parse(body("")));
        assertNull(emptyDay.entity);
        // A missing ApplyDay makes the parse fail.
        assertFalse(new ExchangeDayJSonParser().parse(body("{\"result\":{\"ActiveDay\":3}}")));
        // A null stream fails too.
        assertFalse(new ExchangeDayJSonParser().parse(null));

        UserJSonParser user = new UserJSonParser();
        assertTrue(user.parse(body("")));
        assertNull(user.entity);
        // An empty string where the user object belongs fails.
        assertFalse(user.parse(body("{\"result\":\"\"}")));
        // A body without a result key fails.
        assertFalse(new ResultJSonParser().parse(body("{\"code\":\"0\"}")));

        // a list keeps the items read before the one that lacks a key
        ProductListJSonParser products = new ProductListJSonParser();
        // The second item lacks Price, so the parse fails after the first item was added.
        assertFalse(products.parse(body("{\"result\":[{\"ID\":1,\"Name\":\"a\",\"Price\":5,\"CategoryID\":1},"
                + "{\"ID\":2,\"Name\":\"b\",\"CategoryID\":1}]}")));
        assertEquals(1, products.productListArray.size());
        AdvertListJSonParser adverts = new AdvertListJSonParser();
        // An empty array parses to an empty list.
        assertTrue(adverts.parse(body("{\"result\":[]}")));
        assertTrue(adverts.advertListArray.isEmpty());
        // An object where the array belongs fails.
        assertFalse(adverts.parse(body("{\"result\":{}}")));
    }
}
