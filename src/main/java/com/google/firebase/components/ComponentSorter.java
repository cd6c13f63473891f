/*
 * Orders components depth-first. A map from each provided interface to its component lets visit
 * place a dependency's provider before the component that needs it. A done set shared across all
 * roots keeps each component to one entry. A fresh path set for each root turns a revisit on the
 * current chain into an IllegalStateException.
 */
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
final class ComponentSorter {
    static List<Component<?>> sorted(List<Component<?>> components) {
        Map<Class<?>, Component<?>> providers = new HashMap<>();
        for (Component<?> component : components) {
            // When two components provide one interface, the later one wins, so only that one is
            // ordered ahead of its users.
            for (Class<?> anInterface : component.getProvidedInterfaces()) providers.put(anInterface, component);
        }
        List<Component<?>> sorted = new ArrayList<>();
        Set<Component<?>> done = new HashSet<>();
        for (Component<?> component : components) {
            visit(component, providers, done, new HashSet<Component<?>>(), sorted);
        }
        return sorted;
    }

    private static void visit(Component<?> component, Map<Class<?>, Component<?>> providers, Set<Component<?>> done,
            Set<Component<?>> path, List<Component<?>> sorted) {
        if (done.contains(component)) return;
        if (!path.add(component)) throw new IllegalStateException("Dependency cycle at " + component);
        for (Dependency dependency : component.getDependencies()) {
            Component<?> provider = providers.get(dependency.getInterface());
            // Interfaces that no component provides are skipped here, not reported.
            if (provider != null) visit(provider, providers, done, path, sorted);
        }
        path.remove(component);
        done.add(component);
        sorted.add(component);
    }
}
