package com.google.firebase.components;

/**
 * Thrown when a required dependency of a component is not registered.
 */
public class MissingDependencyException extends RuntimeException {
    public MissingDependencyException(String message) {
        super(message);
    }
}
