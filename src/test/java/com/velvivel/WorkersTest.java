package com.velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvivel.ServiceRequestsTest.Answer;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.entry.AdvertEntity;
import com.velvivel.model.entry.ProductEntity;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.model.parser.AdvertListJSonParser;
import com.velvivel.model.parser.ExchangeDayJSonParser;
import com.velvivel.model.parser.Money8JSonParser;
import com.velvivel.model.parser.ProductListJSonParser;
import com.velvivel.model.parser.ResultJSonParser;
import com.velvivel.model.parser.UserJSonParser;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.request.UpDownloadRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/** WorkAPIHelper to worker to parser to listener, against the Money8 stand-in, and the parsers' rules. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

    private static final String SERVICE = "http://service.example/WebService/";

    @SuppressWarnings("unchecked")
    @Test
    public void eachWorkerShapeAnswersItsListener() throws Exception {
        Answer code = new Answer();
        assertTrue(WorkAPIHelper.requestSendCode(SERVICE + "SendMessageCode",
                new JSONObject().put("phone", "13700000001"), null, code));
        assertTrue(((ResultEntity) code.await().result).getResult().matches("\\d{4}"));

        Answer version = new Answer();
        assertTrue(WorkAPIHelper.requestInitDisplay(SERVICE + "GetVersion", null, null, version));
        assertTrue(((ResultEntity) version.await().result).getResult().matches("[\\d.]+,http://\\S+"));

        Answer adverts = new Answer();
        assertTrue(WorkAPIHelper.requestAdvertList(SERVICE + "GetAdverts?deviceID=" + UUID.randomUUID(), null,
                null, adverts));
        ArrayList<AdvertEntity> ads = (ArrayList<AdvertEntity>) adverts.await().result;
        assertEquals(6, ads.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(i + 1, ads.get(i).getType());
            assertTrue(ads.get(i).getEndTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }

        Answer products = new Answer();
        assertTrue(WorkAPIHelper.requestProducts(SERVICE + "GetProductsByCategoryID?categoryID=1", null, null,
                products));
        ArrayList<ProductEntity> cards = (ArrayList<ProductEntity>) products.await().result;
        assertEquals(2, cards.size());
        assertEquals(50, cards.get(0).getPrice(), 0);
        assertEquals(100, cards.get(1).getPrice(), 0);
    }

    /** Counts the attempts UpDownloadThread makes for its requests. */
    static class CountingWorker extends Money8ListWorker {
        int attempts;

        protected Money8JSonParser getScreenJSonParser() {
            return new ResultJSonParser();
        }

        protected void applyParsedItems(Money8JSonParser parser, Money8ListRequest request) {
            request.setResult(((ResultJSonParser) parser).entity);
        }

        public void requestStarted(UpDownloadRequest request) {
            attempts++;
        }
    }

    @Test
    public void unansweredRequestsFailAfterTheRetriesAndCancelSilencesTheListener() throws Exception {
        CountingWorker closedPort = new CountingWorker();
        Answer refused = new Answer();
        assertTrue(WorkAPIHelper.requestDefault(closedPort, "http://localhost:9/WebService/GetVersion", refused));
        assertTrue(refused.await().failed);
        assertEquals(3, closedPort.attempts);

        Answer notFound = new Answer();
        WorkAPIHelper.requestSendCode(SERVICE + "NoSuchService", new JSONObject(), null, notFound);
        assertTrue(notFound.await().failed);

        String url = SERVICE + "GetSentencesByType?type=1";
        Answer canceled = new Answer();
        WorkAPIHelper.requestSentenceList(url, null, null, canceled);
        WorkAPIHelper.cancelScreenListDownload(url);
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(canceled.completed || canceled.failed);
    }

    private static InputStream body(String json) {
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsersKeepTheirRules() {
        ExchangeDayJSonParser day = new ExchangeDayJSonParser();
        assertTrue(day.parse(body("{\"result\":{\"ActiveDay\":3,\"ApplyDay\":7}}")));
        assertEquals(3, day.entity.getActiveDay());
        assertEquals(7, day.entity.getApplyDay());
        ExchangeDayJSonParser emptyDay = new ExchangeDayJSonParser();
        assertTrue(emptyDay.parse(body("")));
        assertNull(emptyDay.entity);
        assertFalse(new ExchangeDayJSonParser().parse(body("{\"result\":{\"ActiveDay\":3}}")));
        assertFalse(new ExchangeDayJSonParser().parse(null));

        UserJSonParser user = new UserJSonParser();
        assertTrue(user.parse(body("")));
        assertNull(user.entity);
        assertFalse(user.parse(body("{\"result\":\"\"}")));
        assertFalse(new ResultJSonParser().parse(body("{\"code\":\"0\"}")));

        // a list keeps the items read before the one that lacks a key
        ProductListJSonParser products = new ProductListJSonParser();
        assertFalse(products.parse(body("{\"result\":[{\"ID\":1,\"Name\":\"a\",\"Price\":5,\"CategoryID\":1},"
                + "{\"ID\":2,\"Name\":\"b\",\"CategoryID\":1}]}")));
        assertEquals(1, products.productListArray.size());
        AdvertListJSonParser adverts = new AdvertListJSonParser();
        assertTrue(adverts.parse(body("{\"result\":[]}")));
        assertTrue(adverts.advertListArray.isEmpty());
        assertFalse(adverts.parse(body("{\"result\":{}}")));
    }
}
