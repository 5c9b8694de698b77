/*
 * Mod entry point constructed by NeoForge. It registers the client config spec, attaches the
 * config-change and payload-registration listeners to the mod bus, and initialises puppet storage.
 */
package top.quabetia;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import top.quabetia.config.ClientConfig;
import top.quabetia.network.NetworkHandler;
import top.quabetia.puppet.PuppetStorage;

@Mod("quabetia")
public final class QuabeTia {
    public QuabeTia(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        modBus.addListener(ModConfigEvent.class, ClientConfig::onConfigChanged);
        modBus.addListener(RegisterPayloadHandlersEvent.class, NetworkHandler::register);
        // This runs during construction, while the two listeners run only when the bus later fires
        // their events.
        PuppetStorage.init();
    }
}
