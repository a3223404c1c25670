package com.velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.listener.IMoney8ListListener;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.entry.SentenceEntity;
import com.velvivel.model.entry.UserEntity;
import com.velvivel.request.Money8ListRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.UUID;

/** Requests to the Money8 stand-in through the app's own workers and parsers. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestsTest {

    /** What a worker hands its listener on the main looper. */
    static class Answer implements IMoney8ListListener {
        Object result;
        boolean completed;
        boolean failed;

        public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
            result = request.getResult();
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
    public void getUserByDeviceIdGivesTheDevicesUser() throws Exception {
        // a device the service has not seen gets an unregistered user of its own: no points yet
        JSONObject params = new JSONObject().put("deviceID", UUID.randomUUID().toString());
        Answer answer = new Answer();
        assertTrue(WorkAPIHelper.requestUser("http://service.example/WebService/GetUserByDeviceID", params, null,
                answer));
        UserEntity user = (UserEntity) answer.await().result;
        assertEquals(0, user.getTotalPoint(), 0);
        assertEquals(0, user.getBalancePoint(), 0);
        assertEquals(0, user.getEnablePoint(), 0);
        assertEquals(0, user.getSex());
        assertEquals("", user.getAge());
    }

    @Test
    public void getSentencesByTypeGivesTheSentencesOfThatType() {
        Answer answer = new Answer();
        assertTrue(WorkAPIHelper.requestSentenceList(
                "http://service.example/WebService/GetSentencesByType?type=2", null, null, answer));
        @SuppressWarnings("unchecked")
        ArrayList<SentenceEntity> notices = (ArrayList<SentenceEntity>) answer.await().result;
        assertEquals(2, notices.size());
        for (SentenceEntity notice : notices) {
            assertEquals(2, notice.getType());
            assertTrue(notice.getInsDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        assertEquals("系统维护通知", notices.get(0).getTitle());
    }
}
