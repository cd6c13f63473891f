package com.google.firebase.events;

/**
 * Publishes events to their handlers.
 */
public interface c_2 {
    void a(a_2<?> event);
}
