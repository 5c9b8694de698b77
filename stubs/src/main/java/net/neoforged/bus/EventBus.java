/*
 * Calls listeners in registration order with no priorities; once a cancellable event is canceled,
 * every later listener is skipped, where the real bus still calls those that receive canceled
 * events.
 */
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/** Stand-in for net.neoforged.bus.EventBus: listeners in registration order, each for an event class. */
public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    private record Listener(Class<?> type, Consumer<Event> call) {
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Object instance = statics ? null : target;
        for (Method method : (statics ? (Class<?>) target : target.getClass()).getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)
                    && Modifier.isStatic(method.getModifiers()) == statics) {
                method.setAccessible(true);
                listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, instance, event)));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, event -> listener.accept((T) event)));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) break;
            if (listener.type.isInstance(event)) listener.call.accept(event);
        }
        return event;
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
