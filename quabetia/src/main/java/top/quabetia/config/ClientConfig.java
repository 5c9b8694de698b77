/*
 * Builds a client config spec with one boolean and mirrors its value into a volatile static field
 * that other code can read without going through the spec.
 */
package top.quabetia.config;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {
    private static final ModConfigSpec.BooleanValue REPLACE_NPC_LINES;
    public static final ModConfigSpec SPEC;
    /**
     * Starts at true to match the spec default, and changes only in onConfigChanged.
     */
    public static volatile boolean replaceNpcLines = true;

    private ClientConfig() {
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        REPLACE_NPC_LINES = builder.comment(
                        "Replace NPC speech with the CNPC Lines overlay; false restores CNPC chat and bubbles.",
                        "Save this file during gameplay to apply without restarting. Manual command overlays are unaffected.")
                .translation("quabetia.config.replaceNpcLines")
                .define("replaceNpcLines", true);
        SPEC = builder.build();
    }

    public static void setReplaceNpcLines(boolean enabled) {
        REPLACE_NPC_LINES.set(enabled);
        // Setting the value and saving does not touch replaceNpcLines itself; the field follows
        // only when a config event for this spec reaches onConfigChanged.
        SPEC.save();
    }

    public static void onConfigChanged(ModConfigEvent event) {
        // Events for any other config spec are ignored, so the field is never overwritten from
        // another config.
        if (event.getConfig().getSpec() == SPEC) {
            replaceNpcLines = REPLACE_NPC_LINES.getAsBoolean();
        }
    }
}
