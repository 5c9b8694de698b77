/*
 * Tests the story workbench end to end through Console.run scripts. open() puts a fixed prefix
 * ahead of each test's steps, and workbench() appends two escapes and a resize after them. Each
 * test reads the console text, screen dumps included, for quoted labels and messages. Two tests
 * also check the dialog folders under Console.world(). The expected titles and ids match what
 * StoryWorld writes.
 */
package top.quabetia.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

import top.quabetia.Console;

class StoryWorkbenchTest {
    // the workbench at scale 1 (its origin at 8,8), opened from the global menu's Story button
    static String open(String... lines) {
        List<String> all = new ArrayList<>(List.of("size 916 516", "op", "hold wand", "open globalmenu", "click 340 340"));
        all.addAll(List.of(lines));
        return Console.run(all.toArray(String[]::new));
    }

    static String workbench(String... lines) {
        List<String> all = new ArrayList<>(List.of(lines));
        // These come after the test's own steps, so any screen dump the test asks for is taken
        // before the escapes and the resize.
        all.addAll(List.of("key escape", "key escape", "size 960 540"));
        return open(all.toArray(String[]::new));
    }

    static File dialogs(String folder) {
        // This is the same customnpcs/dialogs layout that StoryWorld writes its dialog files into.
        return new File(Console.world(), "customnpcs/dialogs/" + folder);
    }

    @Test
    void browseShowsTreeRelationsAndDiagnostics() {
        String out = workbench("click 30 105", "type Gate", "click 40 222", "screen", "click 580 88", "screen");
        // Outgoing (3) matches the three options StoryWorld gives Gate.
        assertTrue(out.contains("\"▾ Tales (1)\"") && out.contains("\"Outgoing (3)\""), out);
        // Dialog #99 · Missing is Gate's option aimed at dialog 99, which no file defines. Quest
        // #0 · Talk is Gate's DialogQuest 0.
        assertTrue(out.contains("\"Starts quest\"") && out.contains("\"Dialog #99 · Missing\"") && out.contains("\"Quest #0 · Talk\""), out);
        // Each message is passed as its own failure text, so a failure names the diagnostic that
        // was not found.
        for (String message : List.of("Links to a resource that doesn't exist", "Nothing links here, so it can't be reached",
                "Quest has no NPC to turn it in to", "A link slot is set but points to nothing", "Jumps or next quests form a loop"))
            assertTrue(out.contains(message), message);
    }

    @Test
    void createEditLinkSaveAndRename() throws Exception {
        String out = workbench("click 60 160", "type Zeta", "key enter", "tick 2", "click 60 134",
                "click 300 170", "key a ctrl", "type Letter", "click 250 312", "screen", "click 380 172",
                "click 780 210", "click 400 206", "click 400 184", "key s ctrl shift", "tick 3",
                "click 40 462", "key a ctrl", "type Zed", "key enter", "tick 2", "screen");
        // the quest list of the embedded editor is drawn scaled and clipped to where it is shown
        assertTrue(out.contains("\"Errands / Talk\""), out);
        assertTrue(out.contains("\"▾ Zed (2)\"") && out.contains("\"Folder saved\""), out);
        // After the rename only Zed may remain on disk. In the loop below, any file not titled
        // Letter counts as the linked dialog.
        assertFalse(dialogs("Zeta").exists());
        CompoundTag letter = null, linked = null;
        for (File file : dialogs("Zed").listFiles()) {
            CompoundTag tag = TagParser.parseTag(Files.readString(file.toPath()));
            if (tag.getString("DialogTitle").equals("Letter")) letter = tag;
            else linked = tag;
        }
        assertEquals(0, letter.getInt("DialogQuest"));
        CompoundTag option = letter.getList("Options", 10).getCompound(0);
        assertEquals(0, option.getInt("OptionSlot"));
        // Type 1 is the type StoryWorld uses for every dialog link. Dialog must equal the other
        // file's DialogId.
        assertEquals(1, option.getCompound("Option").getInt("OptionType"));
        assertEquals(linked.getInt("DialogId"), option.getCompound("Option").getInt("Dialog"));
    }

    @Test
    void deleteAnItemThenItsFolder() {
        String out = workbench("click 30 105", "type Scrap", "click 40 222", "click 840 116", "click 380 190", "tick 2",
                "screen", "click 120 462", "click 380 190", "tick 2", "screen");
        // Everything before the last dump covers the first deletion. The rest must show no Scrap
        // folder at all.
        String first = out.substring(0, out.lastIndexOf("> screen"));
        assertTrue(first.contains("\"▾ Scrap (1)\"") && first.contains("\"Dust\"") && first.contains("\"Deleted\""), out);
        // Bin, one of Scrap's two dialogs, must be gone while Dust stays, which leaves the count
        // at (1).
        assertFalse(first.contains("\"Bin\""), out);
        assertFalse(out.substring(out.lastIndexOf("> screen")).contains("Scrap ("), out);
        assertFalse(dialogs("Scrap").exists());
    }
}
