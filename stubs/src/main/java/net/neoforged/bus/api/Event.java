package net.neoforged.bus.api;

/** Stand-in for net.neoforged.bus.api.Event: only what quabetia calls. */
public abstract class Event {
    boolean isCanceled;
}
