/*
 * Supports only boolean values, read from "key = value" lines with text after # dropped, so "debug
 * = true # on" gives true; section headers are ignored and keys match the text before the first =.
 */
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

/** Stand-in for net.neoforged.neoforge.common.ModConfigSpec: values kept in a TOML file of "key = value" lines. */
public class ModConfigSpec {
    private final List<BooleanValue> values;
    private ModConfig config;
    private long stamp;

    private ModConfigSpec(List<BooleanValue> values) {
        this.values = values;
    }

    // Writes the file, then fires Reloading on the mod bus as NeoForge's file watcher does.
    public void save() {
        write();
        config.container.getEventBus().post(new ModConfigEvent.Reloading(config));
    }

    // Host: binds the spec to its config and reads its file; a missing file or a bad value is (re)written.
    public void load(ModConfig config) {
        this.config = config;
        if (!read()) write();
    }

    // Host: reads the file again if it changed on disk since it was last read or written.
    public boolean reloadIfChanged() {
        if (config.file.lastModified() == stamp) return false;
        if (!read()) write();
        return true;
    }

    private boolean read() {
        if (!config.file.isFile()) return false;
        Map<String, String> raw = new HashMap<>();
        try {
            for (String line : Files.readAllLines(config.file.toPath())) {
                int eq = line.indexOf('=');
                if (!line.trim().startsWith("#") && eq > 0)
                    raw.put(line.substring(0, eq).trim(), line.substring(eq + 1).replaceAll("#.*", "").trim());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stamp = config.file.lastModified();
        boolean valid = true;
        for (BooleanValue value : values) {
            String text = raw.get(value.path);
            boolean ok = "true".equals(text) || "false".equals(text);
            value.value = ok ? Boolean.parseBoolean(text) : value.defaultValue;
            valid &= ok;
        }
        return valid;
    }

    private void write() {
        StringBuilder text = new StringBuilder();
        for (BooleanValue value : values) {
            for (String line : value.comment) text.append('#').append(line).append('\n');
            text.append(value.path).append(" = ").append(value.value).append("\n\n");
        }
        try {
            config.file.getParentFile().mkdirs();
            Files.writeString(config.file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stamp = config.file.lastModified();
    }

    public static class Builder {
        private final List<BooleanValue> values = new ArrayList<>();
        private String[] comment = {};

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        /**
         * Ignores the key; nothing here stores or shows translations.
         */
        public Builder translation(String translationKey) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            values.add(new BooleanValue(path, defaultValue, comment));
            comment = new String[0];
            return values.get(values.size() - 1);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class BooleanValue implements BooleanSupplier {
        private final String path;
        private final boolean defaultValue;
        private final String[] comment;
        private boolean value;

        BooleanValue(String path, boolean defaultValue, String[] comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        public Boolean get() {
            return value;
        }

        @Override
        public boolean getAsBoolean() {
            return value;
        }

        public void set(Boolean value) {
            this.value = value;
        }
    }
}
