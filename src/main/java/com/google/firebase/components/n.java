package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class n implements com.google.firebase.events.c_2, com.google.firebase.events.d_2 {
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.events.b_2<Object>, Executor>> a =
            new HashMap<>();

    /**
     * Non-null until c() runs; null afterwards means events go straight to handlers.
     */
    private Queue<com.google.firebase.events.a_2<?>> b = new ArrayDeque<>();

    n(Executor defaultExecutor) {
    }

    private synchronized Set<Map.Entry<com.google.firebase.events.b_2<Object>, Executor>> b(
            com.google.firebase.events.a_2<?> event) {
        Map<com.google.firebase.events.b_2<Object>, Executor> set = a.get(event.a());
        // No handlers for this event type means nothing to deliver.
        if (set == null) return Collections.emptySet();
        return set.entrySet();
    }

    public void a(final com.google.firebase.events.a_2<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Events published before c() is called are buffered and delivered later.
            if (b != null) {
                b.add(event);
                return;
            }
        }

        // Dispatch happens outside the lock; each handler runs on its registered executor.
        for (final Map.Entry<com.google.firebase.events.b_2<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((com.google.firebase.events.b_2) entry.getKey()).a(event));
        }
    }

    final void c() {
        Queue<com.google.firebase.events.a_2<?>> pending = null;
        synchronized (this) {
            if (b != null) {
                // Swap the queue out under the lock so a() stops buffering before the replay
                // below.
                pending = b;
                b = null;
            }
        }

        if (pending != null) {
            for (com.google.firebase.events.a_2<?> event : pending) {
                a(event);
            }
        }
    }
}
