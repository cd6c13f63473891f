package com.google.firebase.components;

import java.util.List;

/**
 * Hands the container a group of components.
 */
public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
