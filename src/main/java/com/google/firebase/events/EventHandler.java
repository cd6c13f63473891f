package com.google.firebase.events;

/**
 * Handles an event of type T.
 */
public interface EventHandler<T> {
    void handle(Event<T> event);
}
