package net.neoforged.bus.api;

import java.util.function.Consumer;

/** Stand-in for net.neoforged.bus.api.IEventBus: only what quabetia calls. */
public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> T post(T event);
}
