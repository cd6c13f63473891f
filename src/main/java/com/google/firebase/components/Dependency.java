package com.google.firebase.components;

/**
 * A component's dependency on an interface: required or optional, injected directly or through a
 * provider.
 */
public final class Dependency {
    private final Class<?> a;
    private final boolean b;
    private final boolean c;

    public Dependency(Class<?> anInterface, boolean required, boolean directInjection) {
        a = anInterface;
        b = required;
        c = directInjection;
    }

    public Class<?> b() {
        return a;
    }

    public boolean c() {
        return b;
    }

    public boolean d() {
        return c;
    }
}
