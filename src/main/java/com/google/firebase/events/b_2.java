package com.google.firebase.events;

/**
 * Handles an event of type T.
 */
public interface b_2<T> {
    void a(a_2<T> event);
}
