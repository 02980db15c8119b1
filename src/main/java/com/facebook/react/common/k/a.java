package com.facebook.react.common.k;

import java.util.Iterator;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class a {

    /**
     * Cancels at most one call: the first whose request().tag() equals tag, searching the dispatcher's
     * queued calls before its running calls. tag must be non-null because equals is called on it.
     */
    public static void a(OkHttpClient client, Object tag) {
        Iterator iterator = client.dispatcher().queuedCalls().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Call call = (Call) iterator.next();
            if (tag.equals(call.request().tag())) {
                call.cancel();
                return;
            }
        }
        Iterator secondIterator = client.dispatcher().runningCalls().iterator();
        while (secondIterator.hasNext()) {
            Call call = (Call) secondIterator.next();
            if (tag.equals(call.request().tag())) {
                call.cancel();
                return;
            }
        }
    }
}
