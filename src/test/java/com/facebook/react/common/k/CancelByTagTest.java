/*
 * Checks, against a local server, which OkHttp calls end up cancelled after a.a is called with the
 * client and a tag. When calls with the tag are queued, only the first queued one is expected
 * cancelled and the running one is not. With no match nothing is cancelled, and with no queued
 * match a running call with the tag is.
 */
package com.facebook.react.common.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

public class CancelByTagTest {

    @Test
    public void cancelsTheFirstQueuedCallWithTheTagThenARunningOne() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 picks a free port, and each request blocks for up to 10 seconds waiting on
        // release, which keeps the first call running.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        OkHttpClient client = new OkHttpClient();
        client.dispatcher().setMaxRequests(1);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            Call running = enqueue(client, url, "tag");
            Call firstQueued = enqueue(client, url, "tag");
            Call secondQueued = enqueue(client, url, "tag");
            Call other = enqueue(client, url, "other");
            // With one slot, the first call runs and the other three wait in the dispatcher's
            // queue.
            assertEquals(1, client.dispatcher().runningCallsCount());

            a.a(client, "tag");
            assertTrue(firstQueued.isCanceled());
            assertFalse(secondQueued.isCanceled());
            assertFalse(running.isCanceled());

            a.a(client, "missing");
            assertFalse(other.isCanceled());

            // Clears the queue and lifts the limit so the next call starts running at once,
            // leaving no queued call with its tag.
            client.dispatcher().cancelAll();
            client.dispatcher().setMaxRequests(64);
            Call onlyRunning = enqueue(client, url, "alone");
            long deadline = System.currentTimeMillis() + 5000;
            // Polls for up to 5 seconds until the dispatcher reports the call running, since
            // enqueue starts it on another thread.
            while (client.dispatcher().runningCallsCount() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            a.a(client, "alone");
            assertTrue(onlyRunning.isCanceled());
        } finally {
            // Releases any handler still blocked on the latch before the server stops.
            release.countDown();
            server.stop(0);
        }
    }

    private static Call enqueue(OkHttpClient client, String url, Object tag) {
        Call call = client.newCall(new Request.Builder().url(url).tag(tag).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response returns its connection; failures, including cancellations,
                // are ignored.
                response.close();
            }
        });
        return call;
    }
}
