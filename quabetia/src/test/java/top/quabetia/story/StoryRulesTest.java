/*
 * Checks `StoryGraph` diagnostics, how `StoryReference` writes, reads and applies each relation
 * within its slot limits, and which answers the server sends to story save and remove packets.
 * `resource` wraps SNBT as a dialog or quest keyed by id, and `jump` builds an option of type 1
 * that points at a dialog. The server test mixes workbench steps driven from the screen with raw
 * packets. It swaps `NetworkHandler.storyResult` to collect error keys and restores the normal
 * receiver in `finally`.
 */
package top.quabetia.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogCategory;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;
import noppes.npcs.quests.QuestDialog;

import top.quabetia.Console;
import top.quabetia.network.NetworkHandler;
import top.quabetia.story.StoryGraph.Relation;
import top.quabetia.story.client.StoryWorkbench;

class StoryRulesTest {
    static StoryGraph.Resource resource(boolean quest, int id, String snbt) throws Exception {
        return new StoryGraph.Resource(new StoryGraph.Key(quest, id), "c", "t" + id, TagParser.parseTag(snbt));
    }

    static String jump(int slot, int dialog) {
        return "{OptionSlot:" + slot + ",Option:{OptionType:1,Dialog:" + dialog + "}}";
    }

    @Test
    void diagnosticsFindBrokenUnreachableNoNpcEmptyAndCycles() throws Exception {
        // Dialog 1 jumps to 99, which does not exist; twice it points at -1, once from an option
        // and once from its availability quest; and once at -1000. Quests 5 and 6 both have an
        // empty NPC, but only quest 5, whose completion is 0, is flagged. Dialogs 2 and 3 form a
        // loop.
        StoryGraph graph = new StoryGraph(List.of(
                resource(false, 1, "{Options:[" + jump(0, 99) + "," + jump(1, -1) + "," + jump(2, 2) + "," + jump(3, -1000)
                        + "],AvailabilityQuest:1,AvailabilityQuestId:-1,DialogQuest:5}"),
                resource(false, 2, "{DialogQuest:-1,Options:[" + jump(0, 3) + "]}"),
                resource(false, 3, "{DialogQuest:-1,Options:[" + jump(0, 2) + "]}"),
                resource(false, -1000, "{DialogQuest:-1}"),
                resource(true, 5, "{CompleterNpc:\"\",QuestCompletion:0,NextQuestId:6}"),
                resource(true, 6, "{CompleterNpc:\"\",QuestCompletion:1,NextQuestId:-1}")));
        List<String> found = new ArrayList<>();
        // The "quabetia.story." prefix is stripped, and the target id is appended when a
        // diagnostic has one.
        graph.diagnostics().forEach(d -> found.add((d.key().quest() ? "Q" : "D") + d.key().id() + " "
                + d.message().substring("quabetia.story.".length()) + (d.target() == null ? "" : " " + d.target().id())));
        // The expected list fixes both the findings and their order; the D2-D3 loop is reported
        // once, at D2.
        assertEquals(List.of("D1 broken 99", "D1 no_entry", "D1 empty_reference", "D1 empty_reference",
                "Q5 empty_npc", "D2 cycle"), found);
        assertEquals(4, graph.outgoing(new StoryGraph.Key(false, 1)).size());
    }

    @Test
    void referencesReadWriteAndApplyEachRelationWithinSlotLimits() {
        CompoundTag data = new CompoundTag();
        new StoryReference(Relation.HOOK, -1, true).write(data, 5);
        new StoryReference(Relation.NEXT, -1, true).write(data, 6);
        new StoryReference(Relation.CONDITION, 2, true).write(data, 7);
        new StoryReference(Relation.CONDITION, 0, false).write(data, -1);
        new StoryReference(Relation.JUMP, 4, false).write(data, -1000);
        new StoryReference(Relation.TARGET, 1, false).write(data, 8);
        // With the flag true, condition slot 2 lands in `AvailabilityQuest3` (slot + 1, mode 1).
        // With the flag false, slot 0 lands in `AvailabilityDialog` with no suffix, and its id of
        // -1 gives mode 0. The jump becomes option slot 4, and the target becomes `QuestDialogs`
        // slot 1.
        assertEquals("{AvailabilityDialog:0,AvailabilityDialogId:-1,AvailabilityQuest3:1,AvailabilityQuest3Id:7,DialogQuest:5,"
                + "NextQuestId:6,Options:[{Option:{Dialog:-1000,OptionType:1},OptionSlot:4}],QuestDialogs:[{Integer:8,Slot:1}]}",
                data.toString());
        assertEquals("{Id:7,Mode:1}", new StoryReference(Relation.CONDITION, 2, true).state(data).toString());
        assertEquals("{Id:-1000,Mode:1}", new StoryReference(Relation.JUMP, 4, false).state(data).toString());
        // Writing -1 to a jump or a target clears it, so reading it back gives id -1 with mode 0.
        new StoryReference(Relation.JUMP, 4, false).write(data, -1);
        new StoryReference(Relation.TARGET, 1, false).write(data, -1);
        assertEquals("{Id:-1,Mode:0}", new StoryReference(Relation.JUMP, 4, false).state(data).toString());
        assertEquals("{Id:-1,Mode:0}", new StoryReference(Relation.TARGET, 1, false).state(data).toString());
        // Each refused slot sits just past the highest one accepted in this test: condition 3,
        // jump 5 and target 2 work, while 4, 6 and 3 throw, and so does jump -1.
        for (StoryReference over : List.of(new StoryReference(Relation.CONDITION, 4, false),
                new StoryReference(Relation.JUMP, 6, false), new StoryReference(Relation.TARGET, 3, false),
                new StoryReference(Relation.JUMP, -1, false)))
            assertThrows(IllegalArgumentException.class, () -> over.state(new CompoundTag()));

        StoryDraft dialog = new StoryDraft(RegistryAccess.EMPTY, new Dialog(new DialogCategory()));
        Quest source = new Quest(new QuestCategory());
        // Type 1 gives the quest the `QuestDialog` interface read back below; `setType(0)` later
        // makes applying a target fail.
        source.setType(1);
        StoryDraft quest = new StoryDraft(RegistryAccess.EMPTY, source);
        new StoryReference(Relation.HOOK, -1, true).apply(dialog, 3);
        new StoryReference(Relation.CONDITION, 3, false).apply(dialog, 4);
        new StoryReference(Relation.JUMP, 5, false).apply(dialog, 2);
        new StoryReference(Relation.NEXT, -1, true).apply(quest, 9);
        new StoryReference(Relation.TARGET, 2, false).apply(quest, 1);
        CompoundTag saved = dialog.snapshot();
        assertEquals(3, saved.getInt("DialogQuest"));
        assertEquals("{Id:4,Mode:1}", new StoryReference(Relation.CONDITION, 3, false).state(saved).toString());
        assertEquals("{Id:2,Mode:1}", new StoryReference(Relation.JUMP, 5, false).state(saved).toString());
        assertEquals(9, quest.quest.nextQuestid);
        assertEquals(1, ((QuestDialog) quest.quest.questInterface).dialogs.get(2));
        // Applying -1 to a jump resets that option to type 0.
        new StoryReference(Relation.JUMP, 5, false).apply(dialog, -1);
        assertEquals(0, dialog.dialog.options.get(5).optionType);
        // `write` stored -1000 as a jump above, yet `apply` refuses it for a draft.
        assertThrows(IllegalArgumentException.class, () -> new StoryReference(Relation.JUMP, 0, false).apply(dialog, -1000));
        quest.quest.setType(0);
        assertThrows(IllegalArgumentException.class, () -> new StoryReference(Relation.TARGET, 0, false).apply(quest, 1));
    }

    @Test
    void serverRefusesDeniedInvalidMissingAndConflictStoringNothing() throws Exception {
        // Operator rights are removed just before the save and given back after the dump, so the
        // save is denied.
        String denied = StoryWorkbenchTest.open("click 30 105", "type Pong", "click 40 222", "click 300 230", "type !",
                "deop", "key s ctrl", "tick 2", "screen", "op");
        Dialog pong = DialogController.instance.get(2);
        pong.sound = "bell";
        // Saving dialog 2 directly on the server makes the client's next save stale, which causes
        // the conflict reply.
        DialogController.instance.saveDialog(RegistryAccess.EMPTY, pong.category, pong);
        String conflict = Console.run("key s ctrl", "tick 2", "screen", "key escape", "click 380 190", "key escape", "size 960 540");
        assertTrue(denied.contains("\"You don't have permission to edit dialogs and quests\""), denied);
        assertTrue(conflict.contains("\"Changed elsewhere in the meantime; revert and try again\"") && conflict.contains("screen none"), conflict);
        String file = Files.readString(new File(Console.world(), "customnpcs/dialogs/Tales/2.snbt").toPath());
        // The file keeps the server-side "bell" and not the client's "!", so neither the denied
        // save nor the conflicting save was stored.
        assertTrue(file.contains("bell") && !file.contains("!"), file);

        int tales = DialogController.instance.categories.values().stream().filter(c -> c.title.equals("Tales")).findFirst().get().id;
        CompoundTag stored = pong.save(RegistryAccess.EMPTY, new CompoundTag()), changed = stored.copy();
        changed.putString("DialogText", "changed");
        // Each copy carries exactly one fault: a blank title, option slot 6, option type 5, or the
        // unknown id 500.
        CompoundTag blank = changed.copy(), badSlot = changed.copy(), badType = changed.copy(), missing = changed.copy();
        blank.putString("DialogTitle", " ");
        badSlot.put("Options", TagParser.parseTag("{l:[" + jump(6, 1) + "]}").get("l"));
        badType.put("Options", TagParser.parseTag("{l:[{OptionSlot:0,Option:{OptionType:5}}]}").get("l"));
        missing.putInt("DialogId", 500);
        List<String> errors = new ArrayList<>();
        NetworkHandler.storyResult = r -> errors.add(r.error().replace("quabetia.story.", ""));
        try {
            // The three bad copies give "invalid". `changed`, sent to category 999, and id 500
            // give "missing", as does the category save to 999 below. The save whose original is
            // `changed`, and both removes, give "conflict".
            for (CompoundTag data : List.of(blank, badSlot, badType, changed, missing))
                PacketDistributor.sendToServer(new StoryPackets.Save(false, false, data == changed ? 999 : tales, 1, data, stored));
            PacketDistributor.sendToServer(new StoryPackets.Save(false, true, 999, 1, TagParser.parseTag("{Title:\"X\"}"), stored));
            PacketDistributor.sendToServer(new StoryPackets.Save(false, false, tales, 1, changed, changed));
            PacketDistributor.sendToServer(new StoryPackets.Remove(false, false, 2, 1, changed));
            PacketDistributor.sendToServer(new StoryPackets.Remove(false, true, tales, 1, new CompoundTag()));
            Console.run("tick");
        } finally {
            // Restoring the receiver in `finally` keeps later tests on the normal screen handling
            // even if a send throws.
            NetworkHandler.storyResult = StoryWorkbench::receive;
        }
        assertEquals(List.of("invalid", "invalid", "invalid", "missing", "missing", "missing", "conflict", "conflict", "conflict"), errors);
        // The stable forms match, so none of the nine refused packets changed dialog 2.
        assertEquals(StoryDraft.stable(stored), StoryDraft.stable(DialogController.instance.get(2).save(RegistryAccess.EMPTY, new CompoundTag())));
    }
}
