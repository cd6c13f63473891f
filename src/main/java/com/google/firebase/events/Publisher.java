package com.google.firebase.events;

/**
 * Publishes events to their handlers.
 */
public interface Publisher {
    void publish(Event<?> event);
}
