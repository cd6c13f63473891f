package com.google.firebase.components;

/**
 * Creates a component's instance from the container it may look its dependencies up in.
 */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
