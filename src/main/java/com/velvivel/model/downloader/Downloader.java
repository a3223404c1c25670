package com.velvivel.model.downloader;

import android.util.Log;

import com.velvivel.request.DownloadRequest;
import com.velvivel.utils.DebugLogger;

import java.net.URL;
import java.util.ArrayList;

/**
 * This class manages a single download thread that handles the download queue.
 * This class accepts download requests and queues them for processing.
 */
public class Downloader {

    private final static String TAG = "Downloader";

    private DownloadThread thread;

    /**
     * 현재 다운로드를 기다리고 있는 리스트
     */
    protected ArrayList<DownloadRequest> requests = new ArrayList<DownloadRequest>();
    /**
     * 중복되어서 요청 온 값
     */
    protected ArrayList<DownloadRequest> duplicatedRequests = new ArrayList<DownloadRequest>();
    /**
     * process duplicated request
     */
    private boolean processDuplicatedRequest = false;


    /**
     * Adds a download request to the queue. If a request for the same URL is already in the
     * queue, the new request is not queued (it is kept as a duplicate if duplicate processing is on).
     * Otherwise, this method creates a download thread if it does not already exist and starts it.
     * @param request the download request to add to the queue
     * @param priority 10 puts the request at the head of the queue
     */
    public void enqueue(DownloadRequest request, int priority) {
        Log.d("chat", "enqueue enter");
        if (requests == null)
            requests = new ArrayList<DownloadRequest>();
        synchronized (requests) {
            // check if the item is already queued
            DebugLogger.i(TAG, "Adding Request: " + request.url);
            // Only waiting requests are checked; a URL already dequeued and downloading can be
            // queued again.
            for (DownloadRequest req : requests) {
                if (request.url.equals(req.url)) {
                    // With duplicate processing off, a repeated URL is dropped with no callback;
                    // when on, it is held until removeDuplicatedRequest collects it.
                    if (processDuplicatedRequest) {
                        addDuplicatedRequest(request);
                    }
                    // this URL is already queued!
                    DebugLogger.i(TAG, "Request is already in the queue: " + request.url);
                    return;
                }
            }
            // add the request to the queue
            if (priority == DownloadRequest.PRIORITY_HIGH) {
                requests.add(0, request);
            } else {
                requests.add(request);
            }
            // create a thread for processing the queue
            startThread();
        }
    }

    private void addDuplicatedRequest(DownloadRequest request) {
        if (duplicatedRequests == null) {
            duplicatedRequests = new ArrayList<DownloadRequest>();
        }

        synchronized (duplicatedRequests) {
            duplicatedRequests.add(request);
        }
    }


    /**
     * 중복된 요청 리스트중에 같은 url 을 가지고 있는 요청만 뽑아냅니다.
     *
     * @param url 뽑아내야하는 url
     * @return 같은 URL 을 가지고 있는 Request 리스트
     */
    public ArrayList<DownloadRequest> removeDuplicatedRequest(URL url) {
        // Returns null rather than an empty list, both when nothing is held and when nothing
        // matches.
        if (duplicatedRequests == null) {
            return null;
        }

        synchronized (duplicatedRequests) {
            if (duplicatedRequests.isEmpty()) {
                return null;
            }
            ArrayList<DownloadRequest> sameRequests  = new ArrayList<DownloadRequest>();
            for (DownloadRequest r : duplicatedRequests) {
                if (r.url.equals(url)) {
                    sameRequests.add(r);
                }
            }
            if (!sameRequests.isEmpty()) {
                // Only matching requests leave the duplicate list; others stay for their own URL.
                duplicatedRequests.removeAll(sameRequests);
                return sameRequests;
            } else {
                return null;
            }
        }
    }

    /**
     * Removes and returns the first queued download request, or null if the queue is empty.
     * @return the next download request in the queue or null
     */
    DownloadRequest dequeue(DownloadThread workingThread) {
        // A null result makes the thread exit and call clearThread. A thread that clear() has
        // replaced gets none; the current one is cleared under the lock, so that an enqueue that
        // finds it gone starts a new one.
        DownloadRequest req = null;
        if (null != requests) {
            synchronized (requests) {
                int size = requests.size();
                if (size == 0 || workingThread != thread) {
                    clearThread();
                    return req;
                }
                req = requests.remove(0);
            }
            DebugLogger.d(TAG, "Dequeuing (ThreadID:" + Thread.currentThread().getId() + ") " + req.url);
        }
        return req;
    }

    /**
     * 요청 큐를 비웁니다.
     *
     */
    public void clear() {
        // clear all of the requests
        if (requests != null) {
            synchronized (requests) {
                if (!requests.isEmpty()) {
                    requests.clear();
                }
                // The running download is canceled even when nothing was waiting.
                cancelThread();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Thread management
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * request 를 처리하기 위해 thread 를 실행합니다.
     */
    protected void startThread() {
        // A new thread starts only when none exists or the previous one has ended.
        if (thread == null || !thread.isAlive()) {
            thread = new DownloadThread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    protected void cancelThread() {
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
    }


    /**
     * Called by the download thread as it exits so the next enqueue starts a fresh one; the
     * reference to a thread that has replaced it stays.
     */
    protected void clearThread() {
        if (thread == Thread.currentThread())
            thread = null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Request cancellation
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 대기 중인 url 에 해당하는 'queued' 된 request 들을 모두 cancel 합니다.
     * This method is synchronized on requests so that an item doesn't
     * get dequeued while we are canceling it.
     * @param url the url of the download request to cancel
     * @return returns the total number of canceled requests for the specified item
     * @see DownloadRequest#cancel()
     */
    public int cancelWaitingRequests(URL url) {
        int count = 0;
        synchronized (requests) {
            ArrayList<DownloadRequest> delobjs = null;
            // find and cancel all waiting requests
            for (DownloadRequest req : requests) {
                // A null url cancels nothing and returns 0.
                if (url != null && url.equals(req.url)) {
                    DebugLogger.i(TAG, "Cancel: " + req.url);
                    if (delobjs == null)
                        delobjs = new ArrayList<DownloadRequest>();
                    delobjs.add(req);
                    req.cancel();
                    count++;
                }
            }
            // delete the canceled request objects from the queue
            if (delobjs != null) {
                DebugLogger.d(TAG, "Deleting " + delobjs.size() + " request objects");
                // Removal happens after the loop, because removing during the for-each would throw
                // ConcurrentModificationException.
                requests.removeAll(delobjs);
            }

        }
        return count;
    }

    /**
     * 다운로드 중인 url 에 해당하는 'downloading' 중인 request 를 cancel 합니다.
     * @param url the url of the download request to cancel
     * @return 1 if the download was canceled, 0 if the item is not in progress
     * @see DownloadRequest#cancel()
     */
    public int cancelDownloadingRequests(URL url) {
        DownloadThread thread = this.thread; // read once: the thread may clear the field meanwhile
        if (thread == null)
            return 0;
        int count = 0;
        // Locks the same monitor that DownloadThread.cancel and pause use.
        synchronized (thread) {
            // check if the current request matches
            if (url != null && url.equals(thread.getRequestUrl())) {
                DebugLogger.i(TAG, "Cancel: " + thread);
                thread.cancel();
                count++;
            }
        }
        return count;
    }

    public int cancel(URL url) {
        // Holding the queue lock across both steps keeps a matching request from being dequeued
        // between them; for example, 2 waiting plus 1 running returns 3. The nested lock in
        // cancelWaitingRequests is reentrant.
        if (requests != null && !requests.isEmpty()) {
            // there are requests queued in the download request queue
            synchronized (requests) {
                int count = cancelWaitingRequests(url);
                return count + cancelDownloadingRequests(url);
            }
        } else {
            return cancelDownloadingRequests(url);
        }
    }

    /**
     * Attempts to pause the current download item if the specified URL is in progress.
     * @param url the url of the download request to pause
     * @see DownloadRequest#pause()
     */
    public void pause(URL url) {
        DownloadThread thread = this.thread;
        if (thread == null)
            return;
        synchronized (thread) {
            if (url != null && url.equals(thread.getRequestUrl())) {
                DebugLogger.i(TAG, "Pause: " + thread);
                thread.pause();
            }
        }
    }

    /**
     * Returns the cancellation status of the current thread.
     * @return true if there is no thread or the thread has been canceled
     */
    public boolean isCanceled() {
        // Having no thread counts as canceled.
        DownloadThread thread = this.thread;
        if (thread == null)
            return true;
        return thread.isCanceled();
    }

    public void processDuplicatedRequest(boolean processDuplicatedRequest) {
        this.processDuplicatedRequest = processDuplicatedRequest;
    }

    /**
     * 요청 큐에 들어 있는 item 이 있는지 확인합니다.
     * @return 요청할 item 이 존재하면 true, 존재하지 않으면 false
     */
    public boolean hasEnqueueRequest() {
        boolean hasEnqueue = false;
        if (requests != null) {
            synchronized (requests) {
                if (!requests.isEmpty()) {
                    hasEnqueue = true;
                }
            }
        }
        return hasEnqueue;
    }
}
