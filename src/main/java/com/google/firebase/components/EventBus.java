/*
 * Delivers events to handlers grouped by event type, running each handler on the executor stored
 * beside it. Until enablePublishingAndFlushPending() is called, publish() only queues events. That
 * call turns queuing off and replays the queue in arrival order.
 */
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
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
            new HashMap<>();

    /**
     * Non-null until enablePublishingAndFlushPending() runs; null afterwards means events go
     * straight to handlers.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor defaultExecutor) {
    }

    /**
     * Returns the live entry view of the per-type map, or an empty set when the type has no
     * handlers. The caller iterates this view after this lock is released.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(
            Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = handlerMap.get(event.getType());
        if (handlers == null) return Collections.emptySet();
        return handlers.entrySet();
    }

    public void publish(final Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Events published before enablePublishingAndFlushPending() is called are buffered and
            // delivered later.
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }

        // Delivery happens outside the lock, so a handler that publishes again does not run while
        // holding it.
        for (final Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> pending = null;
        synchronized (this) {
            if (pendingEvents != null) {
                // Swap the queue out under the lock so publish() stops buffering before the replay
                // below.
                pending = pendingEvents;
                pendingEvents = null;
            }
        }

        // Replay goes through publish(), which now sees a null queue and dispatches at once. A
        // second call finds nothing to replay.
        if (pending != null) {
            for (Event<?> event : pending) {
                publish(event);
            }
        }
    }
}
