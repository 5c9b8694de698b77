/*
 * Holds the client-only customNpcLines switch read from quabetia.cfg. init must run first: until
 * then config is null, and reloadIfChanged and onConfigChanged return early. sync reads the
 * property, keeps the previous value when the text is not a boolean, saves any additions, records
 * the file's timestamp and clears NpcLineQueue when the switch is off. reloadIfChanged checks the
 * file at most once a second and reloads only when its timestamp differs from the recorded one.
 * onConfigChanged resyncs when Forge posts a config change for the quabetia modid.
 */
package top.quabetia.client;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(value = Side.CLIENT, modid = "quabetia")
public final class ClientConfig {
    private static final Logger LOGGER =
            LogManager.getLogger("quabetia");
    private static Configuration config;
    /**
     * Starts as true and is replaced only by a valid boolean read in sync.
     */
    private static boolean customNpcLines = true;
    /**
     * File timestamp last seen by this class; reloadIfChanged reloads only when the file's time
     * differs from this.
     */
    private static long modified;
    /**
     * Earliest System.currentTimeMillis value at which reloadIfChanged looks at the file again.
     */
    private static long nextCheck;

    private ClientConfig() {}

    public static void init(File directory) {
        config = new Configuration(new File(directory, "quabetia.cfg"));
        sync();
    }

    public static boolean customNpcLinesEnabled() { return customNpcLines; }
    public static Configuration configuration() { return config; }

    private static void sync() {
        Property property = config.get("client", "customNpcLines", "true",
                "Replace NPC speech with the custom dialogue HUD. False restores CNPC speech bubbles and chat. Client-only; save this file while playing to reload within one second.",
                Property.Type.BOOLEAN);
        property.setLanguageKey("quabetia.config.custom_npc_lines")
                .setRequiresMcRestart(false).setRequiresWorldRestart(false);
        config.setCategoryLanguageKey("client", "quabetia.config.client");
        // Text such as "yes" puts the old value back into the property so the GUI shows it, and
        // records the file time so the same bad edit is not retried every second.
        if (!property.isBooleanValue()) {
            property.setValue(customNpcLines);
            modified = config.getConfigFile().lastModified();
            LOGGER.warn("[quabetia] customNpcLines must be true or false; keeping the previous setting");
            return;
        }
        boolean enabled = property.getBoolean();
        // Saves only when the Configuration reports a change, such as a key created by get. The
        // timestamp is read after the save, so this write is not later taken for a user edit.
        if (config.hasChanged()) config.save();
        modified = config.getConfigFile().lastModified();
        customNpcLines = enabled;
        // Turning the switch off drops lines that are already queued.
        if (!enabled) NpcLineQueue.clear();
    }

    public static void reloadIfChanged() {
        if (config == null || System.currentTimeMillis() < nextCheck) return;
        nextCheck = System.currentTimeMillis() + 1000;
        File file = config.getConfigFile();
        // A missing file or an unchanged timestamp leaves the current setting as it is.
        if (!file.isFile() || file.lastModified() == modified) return;
        try {
            config.load();
            // Without this check, sync's get would recreate the key with the default true,
            // silently overriding the user's last setting.
            if (!config.hasKey("client", "customNpcLines"))
                throw new IllegalArgumentException("customNpcLines is missing");
            sync();
        } catch (RuntimeException e) {
            // Writes the last good value back into the freshly loaded config and records this file
            // time, so the failure is not retried until the file is edited again.
            config.get("client", "customNpcLines", customNpcLines).setValue(customNpcLines);
            modified = file.lastModified();
            LOGGER.warn("[quabetia] Cannot reload client config; keeping the previous setting", e);
        }
    }

    @SubscribeEvent
    public static void onConfigChanged(ConfigChangedEvent.OnConfigChangedEvent event) {
        if ("quabetia".equals(event.getModID()) && config != null) sync();
    }
}
