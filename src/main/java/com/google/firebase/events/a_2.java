package com.google.firebase.events;

/**
 * An event, told apart by its type.
 */
public class a_2<T> {
    private final Class<T> a;

    public a_2(Class<T> type) {
        a = type;
    }

    public Class<T> a() {
        return a;
    }
}
