/*
 * Tests a dependency container. Components reach it through a registrar and are resolved by
 * interface, and each is built once. A missing required dependency fails when the runtime is
 * built, while a missing optional one resolves to null.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ComponentRuntimeTest {
    interface Clock { long now(); }
    interface Greeter { String greet(); }

    /**
     * Builds a Greeter component that depends on Clock, with the required flag chosen by the
     * caller. Its factory counts each creation, and it greets with -1 when no clock is given.
     */
    private static Component<Greeter> greeter(AtomicInteger created, boolean clockRequired) {
        return new Component<Greeter>(Set.<Class<? super Greeter>>of(Greeter.class),
                Set.of(new Dependency(Clock.class, clockRequired, true)),
                container -> {
                    created.incrementAndGet();
                    Clock clock = container.get(Clock.class);
                    return () -> "hi " + (clock == null ? -1 : clock.now());
                }, Collections.<Class<?>>emptySet(), false, false);
    }

    private static ComponentRuntime runtime(Component<?>... components) {
        List<Component<?>> list = Arrays.asList(components);
        ComponentRegistrar registrar = () -> list;
        // Runnable::run carries out each task straight away on the calling thread, so the tests
        // need no waiting.
        return new ComponentRuntime(Runnable::run, Collections.singletonList(registrar));
    }

    @Test
    public void resolvesByInterfaceAndCreatesOnce() {
        AtomicInteger created = new AtomicInteger();
        Clock clock = () -> 42L;
        ComponentRuntime container = runtime(greeter(created, true), Component.of(clock, Clock.class));

        Greeter first = (Greeter) container.get(Greeter.class);
        assertEquals("hi 42", first.greet());
        assertSame(first, container.get(Greeter.class));
        // Two lookups but one creation, so the instance is cached.
        assertEquals(1, created.get());
    }

    @Test(expected = MissingDependencyException.class)
    public void refusesMissingRequiredDependency() {
        // Building the runtime alone throws, before any get.
        runtime(greeter(new AtomicInteger(), true));
    }

    @Test
    public void optionalDependencyMayBeAbsent() {
        // With Clock optional and unregistered, get returns null inside the factory, giving "hi
        // -1".
        assertEquals("hi -1", ((Greeter) runtime(greeter(new AtomicInteger(), false)).get(Greeter.class)).greet());
    }
}
