package ru.quarorel.dpsorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * A fix to the host, not the app's code: on Android a receiver registered on an activity gets that
 * activity as its onReceive context; Robolectric hands it the sender's context. Here each receiver
 * is registered through a forwarder that hands on the activity (or application) whose context it
 * was registered on. robolectric.properties names this shadow, and the surefire argLine gives each
 * activity a context of its own (robolectric.createActivityContexts), as Android does.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowReceiverContext extends ShadowContextImpl {
    @RealObject
    private Context realContext;
    private final Map<BroadcastReceiver, BroadcastReceiver> forwarders = new HashMap<>();

    private BroadcastReceiver forwarder(final BroadcastReceiver receiver) {
        BroadcastReceiver forwarder = forwarders.get(receiver);
        if (forwarder == null) {
            final Context outer = ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
            forwarder = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    receiver.onReceive(outer, intent);
                }
            };
            forwarders.put(receiver, forwarder);
        }
        return forwarder;
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return super.registerReceiver(receiver == null ? null : forwarder(receiver), filter);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags) {
        return super.registerReceiver(receiver == null ? null : forwarder(receiver), filter, permission, scheduler, flags);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver forwarder = forwarders.remove(receiver);
        super.unregisterReceiver(forwarder == null ? receiver : forwarder);
    }
}
