package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

/** Stand-in for net.neoforged.neoforge.common.NeoForge: the game event bus. */
public class NeoForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
