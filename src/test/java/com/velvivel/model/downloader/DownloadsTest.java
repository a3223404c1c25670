/*
 * Tests the Downloader and UpDownloader queues and the thumbnail download path. Recorder serves as
 * the listener for both queue kinds. Its handleStream marks the request, counts down running and
 * then blocks the queue's thread on release, so the test can queue and cancel while one request is
 * in progress. queueAndCancel and replacedThreadEnds run one scenario against either queue, taking
 * the enqueue, cancel and clear calls as lambdas. The remaining tests cover an HTTPS error status,
 * a request arriving as the thread ends, cropped and cached thumbnails, and pruning of old files.
 */
package com.velvivel.model.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.velvivel.Wait;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.data.ThumbnailPathCache;
import com.velvivel.listener.IDownloadResponseListener;
import com.velvivel.listener.IUpDownloadResponseListener;
import com.velvivel.model.ThumbnailDownloadWorker;
import com.velvivel.model.updownloader.UpDownloader;
import com.velvivel.request.DownloadRequest;
import com.velvivel.request.ThumbnailRequest;
import com.velvivel.request.UpDownloadRequest;
import com.velvivel.utils.Cropper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;

/** The download queues (Downloader, UpDownloader) and the thumbnails, against the Money8 stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {

    private static URL image(String name) throws Exception {
        return new URL("http://service.example/images/" + name + ".png");
    }

    private static String name(URL url) {
        // Strips everything up to the last slash and the ".png": "/images/advert1.png" gives
        // "advert1".
        return url.getPath().replaceAll(".*/|\\.png", "");
    }

    /** Records what the queue's thread reports; the first stream holds the thread until released. */
    static class Recorder implements IDownloadResponseListener, IUpDownloadResponseListener {
        final List<String> handled = Collections.synchronizedList(new ArrayList<>());
        final List<String> processed = Collections.synchronizedList(new ArrayList<>());
        final List<String> failed = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        /**
         * handled records the order in which the thread took requests; counting down running lets
         * the test know the thread is inside.
         */
        private boolean handle(URL url) {
            handled.add(name(url));
            running.countDown();
            try {
                // true once the test opens release; false if 20 seconds pass first.
                return release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            }
        }

        public boolean handleStream(int length, InputStream in, DownloadRequest request) {
            return handle(request.url);
        }

        public boolean handleStream(int length, InputStream in, UpDownloadRequest request) {
            return handle(request.url);
        }

        public void requestFailed(DownloadRequest request) {
            failed.add(name(request.url));
        }

        public void requestFailed(UpDownloadRequest request) {
            failed.add(name(request.url));
        }

        public void requestProcessed(DownloadRequest request) {
            processed.add(name(request.url));
        }

        public void requestProcessed(UpDownloadRequest request) {
            processed.add(name(request.url));
        }

        public void requestStarted(DownloadRequest request) {
        }

        public void requestStarted(UpDownloadRequest request) {
        }
    }

    /**
     * advert1 runs and holds the thread while the rest wait: advert2 comes twice, advert6 with
     * priority 10; advert5 (waiting) and advert1 (running) are canceled.
     */
    private static void queueAndCancel(Recorder recorder, BiConsumer<URL, Integer> enqueue,
            ToIntFunction<URL> cancel) throws Exception {
        enqueue.accept(image("advert1"), 5);
        // Waits until advert1 is in progress, so everything queued next has to wait.
        assertTrue(recorder.running.await(20, TimeUnit.SECONDS));
        for (String name : new String[] {"advert2", "advert4", "advert5"}) {
            enqueue.accept(image(name), 5);
        }
        // Queued after the others, yet handled first because of its higher priority.
        enqueue.accept(image("advert6"), 10);
        // The repeated URL is not run a second time: advert2 appears once in handled.
        enqueue.accept(image("advert2"), 5);
        // A waiting request is removed and never handled.
        assertEquals(1, cancel.applyAsInt(image("advert5")));
        // The running request also counts as canceled, and it ends in failed rather than processed
        // once released.
        assertEquals(1, cancel.applyAsInt(image("advert1")));
        recorder.release.countDown();
        // Four ends are expected: advert1 failed, plus three processed.
        Wait.until("the queue is done", () -> recorder.processed.size() + recorder.failed.size() >= 4);
        // advert1 first because it was already running, then advert6 by priority, then advert2 and
        // advert4 in queue order.
        assertEquals(Arrays.asList("advert1", "advert6", "advert2", "advert4"), recorder.handled);
        assertEquals(Arrays.asList("advert6", "advert2", "advert4"), recorder.processed);
        assertEquals(Arrays.asList("advert1"), recorder.failed);
    }

    @Test
    public void downloaderQueuesEachUrlOncePutsPriorityFirstAndCancels() throws Exception {
        Recorder recorder = new Recorder();
        Downloader queue = new Downloader();
        // With this set, a repeated URL is kept as a duplicate for removeDuplicatedRequest to
        // return.
        queue.processDuplicatedRequest(true);
        queueAndCancel(recorder, (url, priority) -> queue.enqueue(new DownloadRequest(url, recorder), priority),
                queue::cancel);
        // The second advert2 request was kept as one duplicate.
        assertEquals(1, queue.removeDuplicatedRequest(image("advert2")).size());
    }

    @Test
    public void anErrorStatusOverHttpsFails() throws Exception {
        Recorder recorder = new Recorder();
        // Released up front, so nothing blocks.
        recorder.release.countDown();
        // The missing image gives an error status over HTTPS; the request fails and handleStream
        // is never called.
        new Downloader().enqueue(new DownloadRequest(new URL("https://service.example/images/none.png"), recorder), 5);
        Wait.until("the request ends", () -> recorder.processed.size() + recorder.failed.size() > 0);
        assertEquals(Arrays.asList("none"), recorder.failed);
        assertTrue(recorder.handled.isEmpty());
    }

    @Test
    public void upDownloaderQueuesEachUrlOncePutsPriorityFirstAndCancels() throws Exception {
        Recorder recorder = new Recorder();
        UpDownloader queue = new UpDownloader();
        queueAndCancel(recorder, (url, priority) -> queue.enqueue(new UpDownloadRequest(url, recorder), priority),
                queue::cancel);
    }

    /**
     * advert1 runs when clear() comes; advert2 then runs on a new thread while advert4 waits: the
     * replaced thread ends without taking advert4 and leaves the new one to be canceled.
     */
    private static void replacedThreadEnds(Object queue, BiConsumer<URL, Recorder> enqueue,
            ToIntFunction<URL> cancel, Runnable clear) throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder last = new Recorder();
        last.release.countDown();
        enqueue.accept(image("advert1"), first);
        assertTrue(first.running.await(20, TimeUnit.SECONDS));
        // Reads the private thread field to hold the worker thread that clear replaces.
        Field field = queue.getClass().getDeclaredField("thread");
        field.setAccessible(true);
        Thread replaced = (Thread) field.get(queue);
        // Called while advert1 still blocks the current thread.
        clear.run();
        enqueue.accept(image("advert2"), second);
        // advert2 starts while advert1 is still blocked, so it runs on a new thread.
        assertTrue(second.running.await(20, TimeUnit.SECONDS));
        // advert4 waits behind advert2.
        enqueue.accept(image("advert4"), last);
        // Lets advert1 finish; the replaced thread must then end.
        first.release.countDown();
        replaced.join(20000);
        // The replaced thread ended without taking advert4.
        assertTrue(last.handled.isEmpty());
        // advert2 is still running on the new thread and can be canceled there.
        assertEquals(1, cancel.applyAsInt(image("advert2")));
        second.release.countDown();
        Wait.until("advert4", () -> last.processed.size() == 1);
        // advert1, running when clear came, and advert2, canceled while running, both end as
        // failed.
        assertEquals(Arrays.asList("advert1"), first.failed);
        assertEquals(Arrays.asList("advert2"), second.failed);
    }

    @Test
    public void aThreadReplacedByClearEndsAndLeavesTheNewOne() throws Exception {
        Downloader queue = new Downloader();
        replacedThreadEnds(queue, (url, recorder) -> queue.enqueue(new DownloadRequest(url, recorder), 5),
                queue::cancel, queue::clear);
        UpDownloader upQueue = new UpDownloader();
        replacedThreadEnds(upQueue, (url, recorder) -> upQueue.enqueue(new UpDownloadRequest(url, recorder), 5),
                upQueue::cancel, upQueue::clear);
    }

    /** Runs the enqueue on another thread and waits for it up to half a second. */
    private static void meanwhile(Runnable enqueue) {
        Thread other = new Thread(enqueue);
        other.start();
        try {
            // join returns after at most half a second even if the enqueue has not finished, so
            // the hook goes on to super.clearThread either way.
            other.join(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aRequestComingAsTheThreadEndsIsTaken() throws Exception {
        Recorder recorder = new Recorder();
        recorder.release.countDown();
        URL late = image("advert2");
        // the thread has found the queue empty when advert2 comes
        Downloader queue = new Downloader() {
            boolean raced;

            // Runs as the thread ends after finding the queue empty; the first time, advert2 is
            // queued from another thread right then.
            protected void clearThread() {
                // raced limits this to the first end, so the thread that takes advert2 can end
                // normally.
                if (!raced) {
                    raced = true;
                    meanwhile(() -> enqueue(new DownloadRequest(late, recorder), 5));
                }
                super.clearThread();
            }
        };
        UpDownloader upQueue = new UpDownloader() {
            boolean raced;

            protected void clearThread() {
                if (!raced) {
                    raced = true;
                    meanwhile(() -> enqueue(new UpDownloadRequest(late, recorder), 5));
                }
                super.clearThread();
            }
        };
        queue.enqueue(new DownloadRequest(image("advert1"), recorder), 5);
        upQueue.enqueue(new UpDownloadRequest(image("advert1"), recorder), 5);
        // Four processed means advert1 and advert2 on each queue, so the late advert2 was still
        // taken.
        Wait.until("both queues take advert2", () -> recorder.processed.size() == 4);
    }

    private static Bitmap decode(String path) throws Exception {
        byte[] png = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void thumbnailIsCroppedSavedSharedWithItsDuplicateAndFound() throws Exception {
        // Robolectric's external storage starts unmounted and without free space
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 total, free and available blocks for the storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        String first = "http://service.example/images/advert1.png";
        String second = "http://service.example/images/advert2.png";
        List<ThumbnailRequest> done = new ArrayList<>();
        assertTrue(WorkAPIHelper.requestThumbnail(first, 0, true, 100, 80, done::add));
        // Reflection reaches the worker's own Downloader so its requests lock can be held.
        Field field = ThumbnailDownloadWorker.class.getDeclaredField("downloader");
        field.setAccessible(true);
        Downloader queue = (Downloader) field.get(ThumbnailDownloadWorker.getSingleton());
        synchronized (queue.requests) { // the thread cannot take the second URL before its duplicate comes
            WorkAPIHelper.requestThumbnail(second, 1, true, 60, 60, done::add);
            WorkAPIHelper.requestThumbnail(second, 2, true, 60, 60, done::add);
        }
        // The second URL is downloaded once, yet both of its requests are answered, giving three
        // results.
        Wait.until("three thumbnails", () -> done.size() == 3);

        Bitmap cropped = decode(done.get(0).getPath());
        // The first image is cropped to exactly the asked 100 by 80.
        assertEquals(100, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        // Both requests for the second URL are answered in order, with positions 1 and 2, and
        // share one saved file.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(done.get(1).position, done.get(2).position));
        assertEquals(done.get(1).getPath(), done.get(2).getPath());
        assertEquals(60, decode(done.get(2).getPath()).getWidth());
        // ThumbnailPathCache maps the URL to the file that was saved.
        assertEquals(done.get(2).getPath(), ThumbnailPathCache.getPath(second));
        byte[] small = Files.readAllBytes(new File("stubs/money8/images/share5.png").toPath());
        assertEquals(120, Cropper.createBitmap(small, 200, 150).getWidth()); // smaller on both sides: kept

        // deleteCache drops the path map, leaving it null, but the saved file stays on disk.
        WorkAPIHelper.deleteCache();
        assertNull(ThumbnailPathCache.thumbnails);
        assertTrue(new File(done.get(0).getPath()).exists());
    }

    @Test
    public void deleteFilesKeepsTheNewestPastTheCount() throws Exception {
        File dir = Files.createTempDirectory("thumbs").toFile();
        for (int i = 1; i <= 4; i++) {
            File file = new File(dir, i + ".png");
            // Modification times of i times 100000 ms make 4.png the newest.
            assertTrue(file.createNewFile() && file.setLastModified(i * 100000L));
        }
        // Keeping a count of 2 leaves the two newest files, 3.png and 4.png.
        WorkAPIHelper.deleteFiles(dir, 2);
        String[] left = dir.list();
        Arrays.sort(left);
        assertEquals(Arrays.asList("3.png", "4.png"), Arrays.asList(left));
        // Without a count every file goes, but the directory itself stays.
        WorkAPIHelper.deleteFiles(dir);
        assertEquals(0, dir.list().length);
        assertTrue(dir.isDirectory());
    }
}
