/*
 * Sends the outcome of a permission request as an Intent. Granted permission names go in as a
 * String array extra, the denied set goes through e_2.c before it is added, and d.s.a.a.b then
 * dispatches the intent.
 */
package com.garvonia.androidpermissions.notifications;

import android.content.Context;
import android.content.Intent;

import com.garvonia.androidpermissions.models.DeniedPermissions;

import java.util.Set;

import m.b.e_2;

public class ResultBroadcaster {
    private final Context context;

    public ResultBroadcaster(Context context) {
        this.context = context;
    }

    public void sendResult(Set<String> grantedSet, DeniedPermissions denied) {
        Intent broadcastResult = new Intent("com.garvonia.androidpermissions.PERMISSIONS_REQUEST");
        // toArray(new String[0]) returns an array sized to the set, so an empty set gives an empty
        // array.
        broadcastResult.putExtra("com.garvonia.androidpermissions.PERMISSIONS_GRANTED", grantedSet.toArray(new String[0]));
        broadcastResult.putExtra("com.garvonia.androidpermissions.PERMISSIONS_DENIED", e_2.c(denied));
        d.s.a.a.b(context).d(broadcastResult);
    }
}
