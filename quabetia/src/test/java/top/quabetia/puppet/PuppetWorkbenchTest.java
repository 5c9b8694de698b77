/*
 * Drives the puppet workbench through Console commands at fixed screen coordinates and checks the
 * text dump of the screen. `open`, `key` and `close` are shared with `PuppetViewRulesTest`.
 * `status`, `rx` and `part` pull single values out of a dump through `last`, so the newest
 * matching line wins. The tests cover keying, curves and saving, save conflicts, behaviour bone
 * lists, clip import and export files, and how the NPC's parts, items, armour and headwear are
 * drawn. The coordinates only fit the 1000 x 620 size set by `open`, and `close` restores 960 x
 * 540.
 */
package top.quabetia.puppet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import top.quabetia.Console;

/** The puppet workbench, its clip files and puppet rendering, run from the console at 1000 x 620 (scale 1). */
class PuppetWorkbenchTest {
    /** Spawns an NPC and opens its workbench with the puppet enabled on a new empty clip. */
    static int open(String name) {
        // Operator rights and the wand are set first because the server refuses puppet reads to
        // players without them, as `PuppetStateTest` shows.
        String out = Console.run("op", "hold wand", "size 1000 620", "npc " + name);
        int id = Integer.parseInt(out.replaceAll("(?s).*\nnpc (\\d+):.*", "$1"));
        Console.run("open puppet " + id, "click 560 215", "tick", "click 500 14", "tick", "click 90 354");
        return id;
    }

    /** Keys the selected bone's X rotation at a tick through the time and rotation fields. */
    static String[] key(int tick, int rx) {
        // Ctrl+A selects the field's old text, so the typed value replaces it instead of being
        // appended; Enter commits each field.
        return new String[]{"click 230 408", "key a ctrl", "type " + tick, "key enter",
                "click 820 258", "key a ctrl", "type " + rx, "key enter"};
    }

    /**
     * Returns group 1 of the final match, or null when nothing matches.
     */
    static String last(String out, String regex) {
        Matcher m = Pattern.compile(regex).matcher(out);
        String found = null;
        while (m.find()) found = m.group(1);
        return found;
    }

    /**
     * `status` reads the text at x = 8, y = 608 near the bottom edge, `rx` accepts any x from 700
     * to 799 at y = 107, and `part` takes the bracketed matrix of one named part of one NPC.
     */
    static String status(String out) { return last(out, "text 8,608 \"(.*?)\""); }
    static String rx(String out) { return last(out, "text 7\\d\\d,107 \"(.*?)\""); }
    static String part(String out, int id, String name) { return last(out, "part EntityCustomNpc#" + id + " " + name + " \\[(.*?)]"); }

    static void close() {
        // Saves, lets a tick pass, closes both screens and restores the default size.
        Console.run("click 75 14", "tick", "key escape", "key escape", "size 960 540");
    }

    @Test
    void workbenchKeysCurvesBindsScriptsSavesAndPreviews() {
        int id = open("PvBench");
        Console.run(key(0, 40));
        Console.run(key(10, -20));
        String out = Console.run("screen");
        assertEquals("Pose edited. Hold Ctrl to snap, Shift for fine steps *", status(out));
        out = Console.run("click 75 14", "tick", "screen");
        assertEquals(SAVED, status(out));
        // The stored value -20 at tick 10 is read back after the clicks.
        assertEquals("-20", rx(Console.run("click 800 435", "click 800 355", "click 50 193", "screen")));
        Console.run("click 50 175");
        // Five ticks after these clicks, the field shows 10, the linear value at tick 5 between 40
        // at tick 0 and -20 at tick 10. Three ticks after clicking at 710 14 it still reads 10,
        // and clicking at 765 14 returns it to 40, the tick 0 value.
        out = Console.run("click 765 14", "click 600 14", "tick 5", "screen");
        assertEquals("10", rx(out));
        assertEquals("10", rx(Console.run("click 710 14", "tick 3", "screen")));
        assertEquals("40", rx(Console.run("click 765 14", "screen")));
        // The curve `t*t` is applied, and at tick 5 (t = 0.5) it gives 40 + (-20 - 40) * 0.25 =
        // 25.
        out = Console.run("click 202 540", "release 202 540", "click 690 432", "click 400 155", "click 600 220",
                "key a ctrl", "type t*t", "click 550 528", "click 230 408", "key a ctrl", "type 5", "key enter", "screen");
        assertTrue(status(out).startsWith("Transition curve applied"), out);
        assertEquals("25", rx(out));
        // Dragging in the value area changes the key at tick 10 from -20 to 70.
        out = Console.run("click 230 408", "key a ctrl", "type 10", "key enter", "click 812.5 111", "drag 806 125",
                "drag 792.5 131", "release 792.5 131", "screen");
        assertEquals("70", rx(out));
        out = Console.run("click 600 385", "click 400 420", "screen", "click 250 420");
        assertTrue(out.contains("text 190,441 \"Settings applied\""), out);
        out = Console.run("click 560 432", "click 450 212", "type npc.say('hi');", "click 650 420", "screen");
        assertTrue(out.contains("widget EditBox \"10\" [829,68"), out);
        // The typed script is still present when its editor is opened again.
        assertTrue(Console.run("click 800 145", "screen", "click 650 420").contains("npc.say('hi');"));
        close();
    }

    /**
     * Shared with `PuppetStateTest`, which matches the same reply to a save packet.
     */
    static final String SAVED = "Saved; use Test on NPC to play it on the NPC";

    @Test
    void saveAndConflictAnswersOutlastTheBroadcastsOfABoundNpc() {
        open("PvBound");
        Console.run("click 616 387", "click 255 212", "click 414 422", "click 255 422");
        // Five ticks after the save, the status still shows the save reply, so later updates of
        // the bound NPC have not overwritten it.
        assertEquals(SAVED, status(Console.run("click 75 14", "tick 5", "screen")));
        // Two quick saves make the second one stale, and its conflict reply also survives the
        // following ticks.
        assertEquals("The animation was changed elsewhere; reopen the workbench to reload it",
                status(Console.run("click 75 14", "click 75 14", "tick 5", "screen")));
        close();
    }

    @Test
    void behaviorSettingsReopenWithTheWholeBoneListAndBindItAgain() {
        open("PvBones");
        String out = Console.run("click 616 387", "click 600 348", "type head,right_arm", "click 414 422",
                "click 255 422", "click 616 387", "click 414 422", "screen", "click 255 422");
        // The bone list is compared as a set, so its order after reopening does not matter.
        assertEquals(Set.of("head", "right_arm"), Set.of(last(out, "widget EditBox \"(.*?)\" \\[528,339").split(",")));
        assertTrue(out.contains("text 190,441 \"Settings applied\""), out);
        close();
    }

    @Test
    void clipSettingsAreRefusedOrAppliedAndClipFilesImportAndExport() throws Exception {
        open("PvClip");
        // The clip folder sits beside the world folder, not inside it.
        Path folder = Console.world().toPath().resolveSibling("quabetia/animations");
        // A duration of 0 is refused as "Invalid value".
        String out = Console.run("click 140 14", "click 600 220", "key a ctrl", "type 0", "click 400 280", "screen");
        assertTrue(out.contains("\"Invalid value\""), out);
        // An export name with "../" is refused, while "wave.json" is exported into the folder.
        out = Console.run("click 600 194", "key a ctrl", "type Wave", "click 600 220", "key a ctrl", "type 40",
                "click 600 247", "key a ctrl", "type 2", "click 400 280", "click 600 315", "key a ctrl", "type ../x.json",
                "click 550 340", "screen", "click 600 315", "key a ctrl", "type wave.json", "click 550 340", "screen");
        assertTrue(out.contains("\"Invalid value\"") && out.contains("text 350,443 \"Exported\""), out);
        String json = Files.readString(folder.resolve("wave.json"));
        assertTrue(json.contains("\"Name\": \"Wave\"") && json.contains("\"ModelType\": \"standard\""), json);
        // Three files are written: a renamed copy, one with another model type, and truncated
        // JSON.
        Files.writeString(folder.resolve("edited.json"), json.replace("\"Wave\"", "\"Edited\""));
        Files.writeString(folder.resolve("alex.json"), json.replace("\"standard\"", "\"alex\""));
        Files.writeString(folder.resolve("broken.json"), "{\"Name\": ");
        out = Console.run("click 600 315", "key a ctrl", "type broken.json", "click 400 340", "screen",
                "click 600 315", "key a ctrl", "type alex.json", "click 400 340", "screen");
        assertTrue(out.contains("EOFException") && out.contains("\"Incompatible ModelType: alex\""), out);
        // Both failed imports leave the clip untouched, so its name is still "Wave".
        assertEquals("Wave", last(out, "widget EditBox \"(.*?)\" \\[467,188"));
        out = Console.run("click 600 315", "key a ctrl", "type edited.json", "click 400 340", "screen");
        assertTrue(out.contains("\"Imported\"") && out.contains("widget EditBox \"Edited\" [467,188"), out);
        // Exporting to an .snbt file and importing it again keeps the name "Edited".
        out = Console.run("click 600 315", "key a ctrl", "type edited.snbt", "click 550 340", "click 400 420",
                "click 400 340", "screen");
        assertTrue(Files.readString(folder.resolve("edited.snbt")).contains("Name:\"Edited\""));
        assertTrue(out.contains("\"Imported\"") && out.contains("widget EditBox \"Edited\" [467,188"), out);
        out = Console.run("click 550 280", "click 400 368", "click 550 420", "screen");
        assertTrue(out.contains("text 286,11 \"Edited copy\"") && Files.isDirectory(folder), out);
        close();
    }

    @Test
    void puppetPartsItemsArmorAndHeadwearFollowTheSkeletonAndHiddenBonesAreNotDrawn() {
        int id = open("PvRender");
        // A stick goes into weapon slot 0 and another into armour slot 1, so the view draws a held
        // item and an armour piece.
        Console.run("data " + id + " {Weapons:[{Slot:0,id:\"minecraft:stick\"}],Armor:[{Slot:1,id:\"minecraft:stick\"}]}");
        Console.run(key(0, 20));
        Console.run(key(10, -70));
        // The bone selected at 50 157 gets 30 in the field at 820 188 before the bones are
        // switched back and the clip is saved.
        Console.run("click 50 157", "click 820 188", "key a ctrl", "type 30", "key enter", "click 50 175", "click 75 14", "tick");
        String view = Console.run("screen");
        float[] arm = parse(part(view, id, "right_arm"));
        // `arm[3]` and `arm[7]` are the fourth and eighth cells of the printed arm matrix. They
        // are measured against the "X" label's screen position, which must be 10 to 50 pixels
        // away.
        double reach = Math.hypot(Float.parseFloat(last(view, "text ([2-6]\\d\\d),\\d+ \"X\"")) + 3 - arm[3],
                Float.parseFloat(last(view, "text [2-6]\\d\\d,(\\d+) \"X\"")) + 4 - arm[7]);
        assertTrue(reach > 10 && reach < 50, view);
        // Hiding the right arm also removes the stick it holds, while the left arm is still drawn.
        String hidden = Console.run("click 155 172", "screen");
        assertTrue(!hidden.contains(id + " right_arm") && !hidden.contains("item stick") && hidden.contains(id + " left_arm"), hidden);
        Console.run("click 155 172", "click 900 14", "click 400 205", "tick", "key escape", "key escape");
        String first = Console.run("tick", "screen"), later = Console.run("tick 4", "screen");
        // The arm and its item differ between tick 1 and tick 5, so the clip is playing on the NPC
        // in the world.
        assertNotEquals(part(first, id, "right_arm"), part(later, id, "right_arm"));
        assertNotEquals(part(first, id, "item stick third_person_right_hand"), part(later, id, "item stick third_person_right_hand"));
        assertEquals(part(later, id, "right_arm"), part(later, id, "armor.chest/right_arm"));
        assertEquals(part(later, id, "head"), part(later, id, "headwear"));
        // 0.866 and 0.5 are cos 30° and sin 30°, which matches the 30 typed for the bone selected
        // at 50 157.
        assertTrue(part(later, id, "head").contains("| 0.000 -0.866 0.500 "), later);
        Console.run("size 960 540");
    }

    static float[] parse(String matrix) {
        // The `|` separators are removed before splitting on whitespace; an empty string fails in
        // `parseFloat`.
        String[] cells = matrix.replace("|", "").trim().split("\\s+");
        float[] values = new float[cells.length];
        for (int i = 0; i < cells.length; i++) values[i] = Float.parseFloat(cells[i]);
        return values;
    }
}
