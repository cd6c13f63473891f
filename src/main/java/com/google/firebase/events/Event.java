package com.google.firebase.events;

/**
 * An event, told apart by its type.
 */
public class Event<T> {
    private final Class<T> a;

    public Event(Class<T> type) {
        a = type;
    }

    public Class<T> a() {
        return a;
    }
}
