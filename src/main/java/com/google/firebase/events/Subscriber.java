package com.google.firebase.events;

/**
 * The subscribing side of the event bus.
 */
public interface Subscriber {
}
