package com.facebook.react.common.k;

import java.util.Iterator;

import k.b0;
import k.e_2;

public class a {

    /**
     * Cancels at most one call: the first whose f().j() equals tag, searching s().l() before
     * s().m(). tag must be non-null because equals is called on it.
     */
    public static void a(b0 client, Object tag) {
        Iterator iterator = client.s().l().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            e_2 call = (e_2) iterator.next();
            if (tag.equals(call.f().j())) {
                call.cancel();
                return;
            }
        }
        Iterator secondIterator = client.s().m().iterator();
        while (secondIterator.hasNext()) {
            e_2 call = (e_2) secondIterator.next();
            if (tag.equals(call.f().j())) {
                call.cancel();
                return;
            }
        }
    }
}
