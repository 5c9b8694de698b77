package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

/** Stand-in for net.neoforged.neoforge.common.ModConfigSpec: values kept in a TOML file ("key = value" lines). */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private ModConfig config;
    private long stamp;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Writes the file, then fires ModConfigEvent.Reloading on the mod bus as NeoForge's file watcher does. */
    public void save() {
        if (config == null) {
            throw new IllegalStateException("config spec saved before its config was loaded");
        }
        write();
        config.getContainer().getEventBus().post(new ModConfigEvent.Reloading(config));
    }

    /** Host: binds the spec to its config and reads its file; a missing file or a bad value is (re)written. */
    public void load(ModConfig config) {
        this.config = config;
        if (!read()) {
            write();
        }
    }

    /** Host: reads the file again when it changed since it was last read or written; true if it did. */
    public boolean reloadIfChanged() {
        if (config == null || !config.getFile().isFile() || config.getFile().lastModified() == stamp) {
            return false;
        }
        if (!read()) {
            write();
        }
        return true;
    }

    /** Reads every value from the file; false when the file is missing or some value had to be corrected. */
    private boolean read() {
        if (!config.getFile().isFile()) {
            return false;
        }
        Map<String, String> raw = new HashMap<>();
        try {
            for (String line : Files.readAllLines(config.getFile().toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("#") || line.startsWith("[") || eq < 0) {
                    continue;
                }
                String value = line.substring(eq + 1).trim();
                if (!value.startsWith("\"") && value.contains("#")) {
                    value = value.substring(0, value.indexOf('#')).trim();
                }
                raw.put(unquote(line.substring(0, eq).trim()), value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stamp = config.getFile().lastModified();
        boolean valid = true;
        for (ConfigValue<?> value : values) {
            valid &= value.parse(raw.get(value.path));
        }
        return valid;
    }

    private void write() {
        StringBuilder text = new StringBuilder();
        for (ConfigValue<?> value : values) {
            for (String line : value.comment) {
                text.append('#').append(line).append('\n');
            }
            text.append(value.path).append(" = ").append(value.get()).append("\n\n");
        }
        try {
            config.getFile().getParentFile().mkdirs();
            Files.writeString(config.getFile().toPath(), text.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stamp = config.getFile().lastModified();
    }

    private static String unquote(String text) {
        return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")
                ? text.substring(1, text.length() - 1) : text;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];
        private String translation;

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, comment, translation);
            values.add(value);
            comment = new String[0];
            translation = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        final String path;
        final T defaultValue;
        final String[] comment;
        final String translation;
        T value;

        ConfigValue(String path, T defaultValue, String[] comment, String translation) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.translation = translation;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Takes the value written in the file; a missing or bad one becomes the default and false is returned. */
        abstract boolean parse(String raw);
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(String path, boolean defaultValue, String[] comment, String translation) {
            super(path, defaultValue, comment, translation);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        @Override
        boolean parse(String raw) {
            boolean valid = "true".equals(raw) || "false".equals(raw);
            value = valid ? Boolean.valueOf(raw) : defaultValue;
            return valid;
        }
    }
}
