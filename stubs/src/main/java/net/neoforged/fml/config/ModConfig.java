package net.neoforged.fml.config;

import java.io.File;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for net.neoforged.fml.config.ModConfig: a config spec registered by a mod, and its file. */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private File file;

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public ModContainer getContainer() {
        return container;
    }

    /** config/&lt;modid&gt;-&lt;type&gt;.toml, as NeoForge names it. */
    public String getFileName() {
        return getModId() + "-" + type.extension() + ".toml";
    }

    public File getFile() {
        return file;
    }

    /** Reads the file under the config folder (writing it when missing or corrected) and binds the spec to it. */
    public void load(File configDir) {
        file = new File(configDir, getFileName());
        spec.load(this);
    }
}
