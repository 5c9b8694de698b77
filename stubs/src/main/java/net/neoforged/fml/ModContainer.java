package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for net.neoforged.fml.ModContainer: only what quabetia calls. */
public class ModContainer {
    public final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, this));
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
