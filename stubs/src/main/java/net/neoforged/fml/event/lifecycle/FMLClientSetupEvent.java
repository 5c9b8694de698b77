package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Stand-in for net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: only what quabetia calls. */
public class FMLClientSetupEvent extends Event {
}
