package net.neoforged.bus.api;

/** Stand-in for net.neoforged.bus.api.ICancellableEvent: an event its listeners may cancel. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).isCanceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).isCanceled;
    }
}
