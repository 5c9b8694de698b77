/*
 * Console-driven client tests. One toggles the NPC-line setting through the config screen and
 * checks the field, the saved TOML and the return to the mod list. The other checks that an
 * overlay message appears, expires and is cleared by empty text.
 */
package top.quabetia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import top.quabetia.Console;
import top.quabetia.config.ClientConfig;

class ConfigOverlayTest {
    @Test
    void toggleIsSavedToTheClientConfigAndDoneReturnsToTheModList() throws Exception {
        boolean before = ClientConfig.replaceNpcLines;
        // The clicks assume the default screen size; "key escape" on the config screen should land
        // on ModListScreen.
        String out = Console.run("open modconfig", "click 400 265", "screen", "click 450 520", "key escape");
        File file = new File(Console.world().getParentFile(), "config/quabetia-client.toml");
        assertEquals(!before, ClientConfig.replaceNpcLines);
        assertTrue(Files.readString(file.toPath()).contains("replaceNpcLines = " + !before));
        assertTrue(out.contains("Replace NPC lines: " + (before ? "OFF" : "ON")), out);
        assertTrue(out.contains("screen net.neoforged.neoforge.client.gui.ModListScreen"), out);
        // Toggles the setting back and leaves both screens, so later tests in the shared game see
        // the original value.
        Console.run("open modconfig", "click 400 265", "key escape", "key escape");
    }

    @Test
    void overlayShowsForAFixedTimeAndEmptyTextShowsNothing() {
        String shown = Console.run("overlay Hello there", "tick", "screen");
        assertTrue(shown.matches("(?s).*text \\d+,\\d+ \"Hello there\".*"), shown);
        // Shown at game time T with expiry T+100, the text is gone once 101 ticks have passed.
        String later = Console.run("tick 100", "screen");
        assertFalse(later.matches("(?s).*text \\d+,\\d+ \"Hello there\".*"), later);
        // The empty message replaces "Hi" before the tick, and current() treats empty text as
        // nothing to draw.
        String empty = Console.run("overlay Hi", "overlay ", "tick", "screen");
        assertFalse(empty.matches("(?s).*text \\d+,\\d+ \"Hi\".*"), empty);
    }
}
