package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders components so that each comes after the components providing its dependencies.
 */
final class m {
    static List<a_2<?>> a(List<a_2<?>> components) {
        Map<Class<?>, a_2<?>> providers = new HashMap<>();
        for (a_2<?> component : components) {
            for (Class<?> anInterface : component.e()) providers.put(anInterface, component);
        }
        List<a_2<?>> sorted = new ArrayList<>();
        Set<a_2<?>> done = new HashSet<>();
        for (a_2<?> component : components) {
            visit(component, providers, done, new HashSet<a_2<?>>(), sorted);
        }
        return sorted;
    }

    private static void visit(a_2<?> component, Map<Class<?>, a_2<?>> providers, Set<a_2<?>> done,
            Set<a_2<?>> path, List<a_2<?>> sorted) {
        if (done.contains(component)) return;
        if (!path.add(component)) throw new IllegalStateException("Dependency cycle at " + component);
        for (f dependency : component.f()) {
            a_2<?> provider = providers.get(dependency.b());
            if (provider != null) visit(provider, providers, done, path, sorted);
        }
        path.remove(component);
        done.add(component);
        sorted.add(component);
    }
}
