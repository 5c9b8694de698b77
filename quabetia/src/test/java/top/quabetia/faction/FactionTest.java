/*
 * Faction tests against the fixture factions (10 Wardens and 11 Raiders shown, 12 Hidden), run
 * through console commands. They also call FactionStanding, FactionLayout and the private
 * FactionPackets.validate directly.
 */
package top.quabetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

import top.quabetia.Console;

class FactionTest {
    @Test
    void standingScreenListsShownFactionsAsksAgainEachSecondAndOpensTabs() {
        // Size 960x540 fixes the layout that the text positions and click coordinates below depend
        // on.
        String out = Console.run("size 960 540", "points 10 2000", "points 11 100", "points 12 900", "open faction",
                "tick 2", "screen");
        assertTrue(out.contains("\"Wardens\"") && out.contains("\"Raiders") && !out.contains("\"Hidden\""), out);
        // 2000 points is above the fixture's friendly threshold of 1500, so the standing reads
        // Friendly.
        assertTrue(out.contains("text 506,219 \"Friendly\"") && out.contains("text 506,234 \"2000\""), out);
        assertTrue(out.contains("hud/heart/withered_full") && out.contains("hud/heart/full"), out);
        // Twenty ticks is one second; the new 700 points (Neutral, between 500 and 1500) showing
        // proves the screen asked for standings again.
        String later = Console.run("points 10 700", "tick 20", "screen");
        assertTrue(later.contains("text 506,219 \"Neutral\"") && later.contains("text 506,234 \"700\""), later);
        String tabs = Console.run("click 390 170", "open faction", "click 460 170", "key escape");
        assertTrue(tabs.contains("screen net.minecraft.client.gui.screens.inventory.InventoryScreen"), tabs);
        assertTrue(tabs.contains("screen noppes.npcs.client.gui.player.GuiQuestLog"), tabs);
    }

    @Test
    void visualEditorSavesNameAndFlagOrIsDeniedWithoutTheWand() throws Exception {
        String picker = Console.run("size 960 540", "op", "hold wand", "points 11 100", "open managefactions 11", "click 650 240",
                "tick", "click 400 229", "release 400 229", "click 150 75", "type  Clan", "click 190 15",
                "click 480 180", "tick", "screen");
        // Captures the y of the flag's row text. Text sits 5 pixels below the row top, so clicking
        // at y+3 lands inside the 20-pixel row.
        Matcher row = Pattern.compile("text \\d+,(\\d+) \"customnpcs:textures/flags/blank_b.png\"").matcher(picker);
        assertTrue(row.find(), picker);
        String saved = Console.run("click 400 " + (Integer.parseInt(row.group(1)) + 3), "click 450 370", "tick",
                "tick", "screen", "save");
        // 200 is the fixture's Points for Raiders.
        assertTrue(saved.contains("GuiTextFieldNop \"Raiders Clan\"") && saved.contains("GuiTextFieldNop \"200\""), saved);
        assertTrue(saved.contains("blit 643,313 35x63 quabetia:preview/customnpcs/textures/flags/blank_b.png"), saved);
        String file = Files.readString(new File(Console.world(), "customnpcs/factions.snbt").toPath());
        assertTrue(file.contains("Name:\"Raiders Clan\"") && file.contains("Flag:\"customnpcs:textures/flags/blank_b.png\""));
        // Holding a stick instead of the wand must show the refusal with Save inactive; the wand
        // is held again for later tests.
        String denied = Console.run("hold stick", "click 650 240", "tick", "screen", "key escape", "key escape",
                "hold wand");
        assertTrue(denied.contains("You may not edit factions") && denied.contains("\"Save\" [430,367 74x20] inactive"),
                denied);
    }

    @Test
    void defendersFriendlyToThePlayerAttackTheAttacker() {
        // The player is at 2000 with faction 10 and at 100 with faction 11, below its 500 neutral
        // threshold; Rogue defends faction 11.
        String spawned = Console.run("points 10 2000", "points 11 100", "npc Rogue faction 11 defend",
                "npc Idle faction 10", "npc Bandit faction 11");
        int rogue = id(spawned, "Rogue"), bandit = id(spawned, "Bandit");
        String others = Console.run("hurt " + bandit + " 1 2", "tick", "nbt " + bandit);
        // With only the Rogue as a defender, the Bandit stays at full 20 health.
        assertTrue(others.contains("Health:20.0f"), others);
        int guard = id(Console.run("npc Guard faction 10 defend"), "Guard");
        String defended = Console.run("hurt " + bandit + " 1 2", "tick", "nbt " + bandit);
        // Once a defender of the player-friendly faction exists, the same command leaves the
        // Bandit 5 health lower.
        assertTrue(defended.contains("Health:15.0f"), defended);
        // Cleanup, so the defenders don't react in later tests in the shared world.
        Console.run("hurt " + guard + " " + bandit + " 100", "data " + guard + " {DefendFaction:0b}",
                "data " + rogue + " {DefendFaction:0b}");
    }

    @Test
    void saveValidationRefusesEachKindOfBadData() throws Exception {
        // Boots the game so the faction data that validate checks names and slots against is
        // loaded.
        Console.run();
        String ok = "{Slot:12,Name:\"Hidden\",QuabeTiaVisual:{Title:\"t\",TitleSize:10,Flag:\"customnpcs:a.png\"}}";
        // An empty result means the data is accepted.
        assertEquals("", validate("{Factions:[" + ok + "]}"));
        assertEquals("quabetia.faction.invalid", validate((String) null));
        assertEquals("quabetia.faction.invalid", validate("{Factions:[]}"));
        // Seven entries are refused, one is accepted.
        assertEquals("quabetia.faction.invalid", validate("{Factions:[" + (ok + ",").repeat(6) + ok + "]}"));
        // Blank, over 20 characters, multi-line, and another faction's name all fail.
        for (String name : new String[]{" ", "x".repeat(21), "a\nb", "Wardens"}) {
            CompoundTag data = TagParser.parseTag("{Factions:[" + ok + "]}");
            data.getList("Factions", 10).getCompound(0).putString("Name", name);
            assertEquals("quabetia.faction.invalid_name", validate(data));
        }
        // Two entries with the same name, two for one slot, and a slot with no faction (99) count
        // as name errors.
        assertEquals("quabetia.faction.invalid_name", validate("{Factions:[" + ok + "," + ok.replace("12", "2") + "]}"));
        assertEquals("quabetia.faction.invalid_name", validate("{Factions:[" + ok + "," + ok.replace("Hidden", "B") + "]}"));
        assertEquals("quabetia.faction.invalid_name", validate("{Factions:[" + ok.replace("12", "99") + "]}"));
        // Each case breaks one visual value: Colour 1, title sizes 5 and 25, a quoted size, an
        // overlong title or spans, an unparseable flag, an overlong flag path.
        String[] visuals = {"Colour:1", "TitleSize:5", "TitleSize:25", "TitleSize:\"10\"",
                "Title:\"" + "x".repeat(8193) + "\"", "TitleSpans:\"" + "x".repeat(32769) + "\"", "Flag:\"Bad Flag\"",
                "Flag:\"a:" + "x".repeat(320) + "\""};
        for (String visual : visuals) {
            assertEquals("quabetia.faction.invalid", validate("{Factions:[{Slot:12,Name:\"Hidden\",QuabeTiaVisual:{"
                    + visual + "}}]}"), visual);
        }
    }

    @Test
    void standingRelationAndBarScale() {
        // 499, 500 and 1500 show that each threshold counts as reached at its exact value.
        assertEquals(-1, FactionStanding.relation(499, 500, 1500));
        assertEquals(0, FactionStanding.relation(500, 500, 1500));
        assertEquals(1, FactionStanding.relation(1500, 500, 1500));
        // For 500/1500 the bar runs 0 to 2000, so 500 is a quarter and 5000 clamps to 1.
        FactionStanding bar = FactionStanding.scale(500, 1500);
        assertEquals(0.0, bar.min());
        assertEquals(2000.0, bar.max());
        assertEquals(0.25, bar.fraction(500));
        assertEquals(1.0, bar.fraction(5000));
        assertEquals(new FactionStanding(-2000, 2000), FactionStanding.scale(1000, -1000));
        assertEquals(new FactionStanding(0, 100.5), FactionStanding.scale(100, 100));
    }

    @Test
    void layoutFitsThePanelOnScreen() {
        // At 960x540 the panel fits unscaled; the flag moves it 35 pixels up.
        assertEquals(new FactionLayout(1f, 372, 184), FactionLayout.fit(960, 540, false));
        assertEquals(new FactionLayout(1f, 372, 149), FactionLayout.fit(960, 540, true));
        FactionLayout small = FactionLayout.fit(200, 200, false);
        assertEquals(184f / 232, small.scale(), 1e-6);
        assertEquals(18, small.x());
        assertEquals(40, small.y());
    }

    private static int id(String out, String name) {
        Matcher m = Pattern.compile("npc (\\d+): .*\"" + name + "\"").matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    private static String validate(String snbt) throws Exception {
        return validate(snbt == null ? null : TagParser.parseTag(snbt));
    }

    /**
     * validate is private and static, so reflection calls it with a null target; a null tag tests
     * missing data.
     */
    private static String validate(CompoundTag data) throws Exception {
        Method validate = FactionPackets.class.getDeclaredMethod("validate", CompoundTag.class);
        validate.setAccessible(true);
        return (String) validate.invoke(null, data);
    }
}
