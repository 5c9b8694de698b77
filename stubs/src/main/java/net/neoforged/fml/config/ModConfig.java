package net.neoforged.fml.config;

import java.io.File;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for net.neoforged.fml.config.ModConfig: a spec registered by a mod, kept in config/<modid>-<type>.toml. */
public class ModConfig {
    public final ModContainer container;
    public final String fileName;
    public File file;
    private final ModConfigSpec spec;

    public enum Type {
        /**
         * NeoForge also has COMMON and SERVER types.
         */
        CLIENT
    }

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.spec = spec;
        this.container = container;
        this.fileName = container.getModId() + "-" + type.name().toLowerCase() + ".toml";
    }

    public ModConfigSpec getSpec() {
        return spec;
    }
}
