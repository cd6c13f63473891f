package com.google.firebase.events;

/**
 * An event, told apart by its type.
 */
public class Event<T> {
    private final Class<T> type;

    public Event(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}
