/*
 * Keeps a queue of requests for a single background worker, with calls that add to it, drain it
 * and cancel from it. enqueue drops a request whose url is already waiting, puts high-priority
 * ones at the front and starts a worker if none is alive. The worker takes requests through
 * dequeue until it gets null and then exits. Queue changes and the worker hand-off happen under
 * the requests list's lock, so an enqueue cannot slip in between the worker finding the queue
 * empty and the thread field being cleared. cancel and clear reach the running request through the
 * worker's own methods.
 */
package com.velvivel.model.updownloader;

import android.util.Log;

import com.velvivel.request.UpDownloadRequest;
import com.velvivel.utils.DebugLogger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class UpDownloader {

    private static final String TAG = "UpDownloader";
    /**
     * The one worker, or null when none is running; replaced by a fresh one after it exits or
     * after clear.
     */
    private UpDownloadThread thread; //一个工作的线程
    protected ArrayList<UpDownloadRequest> requests = new ArrayList<UpDownloadRequest>();//存储，每个下载实例
    /**
     * Later requests for a url that is already waiting, kept only while processDuplicatedRequest
     * is on; removeDuplicatedRequest takes them out by url.
     */
    protected ArrayList<UpDownloadRequest> duplicatedRequests = new ArrayList<UpDownloadRequest>();

    /**
     * Off by default and changed only through the private setter below.
     */
    private boolean processDuplicatedRequest = false;

    public void enqueue(UpDownloadRequest request, int priorityLevel) {
        Log.d("chat","enqueue enter");
        if (requests == null) {
            requests = new ArrayList<UpDownloadRequest>();//存储，每个下载实例
        }
        /**
         *  synchronized 多线程访问竞态条件，同步问题
         */
        synchronized (requests) {
            DebugLogger.i(TAG, "Adding Request: " + request.url);
            Iterator<UpDownloadRequest> it = requests.iterator();

            while (it.hasNext()) {
                UpDownloadRequest req = it.next();
                //request 是否 已经存在
                if (request.url.equals(req.url)) {
                    if (processDuplicatedRequest) {
                        addDuplicatedRequest(request);
                    }
                    DebugLogger.i(TAG, "Request is already in the queue: " + request.url);
                    return;
                }
            }
            // highest priority goes to the front of the queue
            if (priorityLevel == UpDownloadRequest.PRIORITY_HIGH) {

                // For example, with [A, B] waiting, a high-priority C gives [C, A, B], while a
                // normal one gives [A, B, C].
                requests.add(0, request);
            } else {

                requests.add(request);//list 整队
            }

            // Called under the lock, so it sees the thread field consistently with a worker that
            // is finishing inside dequeue.
            startThread();//开启方法

        }
    }

    private void addDuplicatedRequest(UpDownloadRequest request) {
        if (duplicatedRequests == null) {
            duplicatedRequests = new ArrayList<UpDownloadRequest>();
        }
        synchronized (duplicatedRequests) {
            duplicatedRequests.add(request);
        }
    }

    /**
     * Takes out every kept duplicate with the given url and returns them, or returns null when
     * none match.
     */
    private ArrayList<UpDownloadRequest> removeDuplicatedRequest(URL url) {
        ArrayList<UpDownloadRequest> removedRequest = null;

        if (duplicatedRequests != null) {
            synchronized (duplicatedRequests) {
                if (!duplicatedRequests.isEmpty()) {
                    removedRequest = new ArrayList<UpDownloadRequest>();
                    for (UpDownloadRequest request : duplicatedRequests) {
                        if (request.url.equals(url)) {
                            removedRequest.add(request);
                        }
                    }
                    if (!removedRequest.isEmpty()) {
                        duplicatedRequests.removeAll(removedRequest);
                    } else {
                        removedRequest = null;
                    }
                }
            }
        }

        return removedRequest;
    }

    /**
     * Removes and returns the head of the queue. Returns null when the queue is empty (the thread
     * is cleared under the lock, so an enqueue that finds it gone starts a new one) and to a
     * thread that clear() has replaced.
     */
    public UpDownloadRequest dequeue(UpDownloadThread thread) {
        UpDownloadRequest request = null;
        if (requests != null) {
            synchronized (requests) {
                int size = requests.size();
                // A worker that clear() has replaced is turned away here, so only the current
                // worker takes requests; for that stale worker clearThread leaves the field alone.
                if (size == 0 || thread != this.thread) {
                    clearThread();
                    return null;
                }

                // The head of the list goes next, which is why high-priority requests are inserted
                // at index 0.
                request = requests.remove(0);//获取第一个请求， get the first request
            }
            DebugLogger.d(TAG, "Dequeuing (ThreadID:" + Thread.currentThread().getId() + ") " + request.url);
        }
        return request;
    }

    /**
     * Drops every waiting request without calling its listener, then cancels the running one and
     * forgets the worker; the next enqueue starts a fresh worker.
     */
    public void clear() {
        if (requests != null) {
            synchronized (requests) {
                if (!requests.isEmpty()) {
                    requests.clear();
                }
                cancelThread();
            }
        }
    }

    protected void startThread() {
        // A worker that has returned from run is no longer alive.
        if (thread == null || !thread.isAlive()) {

            // a finished thread cannot be started again, so create a new one
            thread = new UpDownloadThread(this);

            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    protected void cancelThread() {
        if (thread != null) {
            thread.cancel();
            // With the field nulled, the old worker's next dequeue returns null and it exits.
            thread = null;
        }
    }

    /**
     * Called by the worker just before it exits, so startThread will create a fresh one. The
     * reference to a worker that has replaced it stays.
     */
    protected void clearThread() {
        if (thread == Thread.currentThread()) {
            thread = null;
        }
    }

    /**
     * A waiting request matches when its url equals the one passed in; a null
     * url cancels nothing. Returns how many were removed.
     */
    public int cancelWaitingRequests(URL url) {
        int count = 0;

        synchronized (requests) {
            ArrayList<UpDownloadRequest> delobjs = null;
            Iterator<UpDownloadRequest> it = requests.iterator();
            while (it.hasNext()) {
                UpDownloadRequest req = it.next();
                if (url != null) {
                    if (url.equals(req.url)) {
                        DebugLogger.i(TAG, "Cancel: " + req.url);
                        if (delobjs == null) {
                            delobjs = new ArrayList<UpDownloadRequest>();
                        }
                        delobjs.add(req);
                        req.cancel();
                        count++;
                    }
                }
            }

            if (delobjs != null) {
                DebugLogger.d(TAG, "Deleting " + delobjs.size() + " request objects");
                requests.removeAll(delobjs);
            }
        }

        return count;
    }

    public int cancelUpDownloadingRequests(URL url) {
        int count = 0;
        UpDownloadThread thread = this.thread; // read once: the worker may clear the field meanwhile
        if (thread != null) {
            synchronized (thread) {

                if (url != null) {
                    if (url.equals(thread.getRequestUrl())) {
                        DebugLogger.i(TAG, "Cancel: " + thread);
                        thread.cancel();
                        count++;
                    }
                }
            }
        }

        return count;
    }


    /**
     * Counts both waiting matches and the running one; for example, a url that is queued and also
     * downloading gives 2.
     */
    public int cancel(URL url) {
        int count = 0;

        // With nothing waiting, only the running request needs checking, so the list lock is not
        // taken.
        if (requests == null || requests.isEmpty()) {
            count = cancelUpDownloadingRequests(url);
        } else {
            synchronized (requests) {
                count = cancelWaitingRequests(url);
                count += cancelUpDownloadingRequests(url);
            }
        }

        return count;
    }

    private void pause(URL url) {
        UpDownloadThread thread = this.thread;
        if (thread != null) {
            synchronized (thread) {

                if (url != null) {
                    if (url.equals(thread.getRequestUrl())) {
                        DebugLogger.i(TAG, "Pause: " + thread);
                        thread.pause();
                    }
                }
            }
        }
    }

    /**
     * With no worker, this reports canceled.
     */
    private boolean isCanceled() {
        UpDownloadThread thread = this.thread;
        if (thread == null) {
            return true;
        } else {
            return thread.isCanceled();
        }
    }

    private void processDuplicatedRequest(boolean process) {
        this.processDuplicatedRequest = process;
    }

    private boolean hasEnqueueRequest() {
        boolean hasRequest = false;

        if (requests != null) {
            synchronized (requests) {
                if (!requests.isEmpty()) {
                    hasRequest = true;
                }
            }
        }

        return hasRequest;
    }


}
