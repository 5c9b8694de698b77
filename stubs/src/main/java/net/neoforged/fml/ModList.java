package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Stand-in for net.neoforged.fml.ModList: only what quabetia calls. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        mods.put("minecraft", null);
        mods.put("neoforge", null);
        mods.put("customnpcs", null);
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by the loader for each mod it loads. */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
