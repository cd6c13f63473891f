/*
 * Fetches an instance of cls through the container's provider, returning null when the container
 * has no provider for that type.
 */
package com.google.firebase.components;

import com.google.android.gms.common.annotation.KeepForSdk;

public abstract class AbstractComponentContainer {
    @KeepForSdk
    public static Object get(ComponentContainer component, Class cls) {
        app.callback.Provider provider = component.getProvider(cls);
        return provider == null ? null : provider.get();
    }
}
