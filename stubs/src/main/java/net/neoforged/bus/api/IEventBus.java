package net.neoforged.bus.api;

import java.util.function.Consumer;

/** Stand-in for net.neoforged.bus.api.IEventBus: only what quabetia calls. */
public interface IEventBus {
    /** Registers the @SubscribeEvent methods of a class (static ones) or of an object (instance ones). */
    void register(Object target);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Hands the event to every listener of its class or a superclass, in order, until one cancels it. */
    <T extends Event> T post(T event);
}
