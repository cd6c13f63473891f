package com.google.firebase.components;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Lookup contract shared by the container ComponentRuntime and the per-component view
 * RestrictedComponentContainer.
 */
@KeepForSdk
public interface ComponentContainer {
    /**
     * Returns an instance of the given type if one exists in this container.
     */
    @KeepForSdk
    <T> T get(Class<T> cls);

    /**
     * Returns a provider of the given type if one exists in this container.
     */
    @KeepForSdk
    <T> app.callback.Provider<T> getProvider(Class<T> cls);
}
