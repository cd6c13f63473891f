package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a =
            new HashMap<>();

    /**
     * Non-null until c() runs; null afterwards means events go straight to handlers.
     */
    private Queue<Event<?>> b = new ArrayDeque<>();

    EventBus(Executor defaultExecutor) {
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(
            Event<?> event) {
        Map<EventHandler<Object>, Executor> set = a.get(event.a());
        // No handlers for this event type means nothing to deliver.
        if (set == null) return Collections.emptySet();
        return set.entrySet();
    }

    public void a(final Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Events published before c() is called are buffered and delivered later.
            if (b != null) {
                b.add(event);
                return;
            }
        }

        // Dispatch happens outside the lock; each handler runs on its registered executor.
        for (final Map.Entry<EventHandler<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).a(event));
        }
    }

    final void c() {
        Queue<Event<?>> pending = null;
        synchronized (this) {
            if (b != null) {
                // Swap the queue out under the lock so a() stops buffering before the replay
                // below.
                pending = b;
                b = null;
            }
        }

        if (pending != null) {
            for (Event<?> event : pending) {
                a(event);
            }
        }
    }
}
