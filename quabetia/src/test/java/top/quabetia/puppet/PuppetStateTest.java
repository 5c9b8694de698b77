/*
 * Checks how puppet state is stored, how the server answers puppet edit packets, and how behaviour
 * bindings and timeline events drive playback. Each step goes through Console commands, and the
 * results are read back from the server and client copies of an entity. `spawn` creates an NPC and
 * attaches puppet SNBT to it. `state` reaches the entity's `PuppetState` through
 * `PuppetState.Access`. `id` finds the NPCs "Pia" and "Gone", which `PuppetWorld.write` puts into
 * the world beforehand.
 */
package top.quabetia.puppet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import top.quabetia.Console;
import top.quabetia.stubs.Game;

class PuppetStateTest {
    static int spawn(String name, String puppet) {
        String out = Console.run("npc " + name);
        // The `(?s)` flag lets the greedy `.*` span lines, so the id comes from the last "npc
        // <id>:" line. If no such line exists, `replaceAll` returns the whole output and
        // `parseInt` throws `NumberFormatException`.
        int id = Integer.parseInt(out.replaceAll("(?s).*\nnpc (\\d+):.*", "$1"));
        Console.run("data " + id + " {\"quabetia:puppet\":" + puppet + "}");
        return id;
    }

    static PuppetState state(int id, boolean client) {
        Game game = Game.get();
        // The same numeric id is looked up in whichever level is asked for. An entity that is
        // absent or does not implement `Access` fails here instead of returning a state.
        return ((PuppetState.Access) (client ? game.clientLevel : game.serverLevel).getEntity(id)).quabetia$puppet();
    }

    private static int id(String name) {
        Console.run();
        for (Entity entity : Game.get().serverLevel.getAllEntities())
            if (entity.getName().getString().startsWith(name)) return entity.getId();
        throw new AssertionError(name);
    }

    private static String edit(int id, int operation, int revision, CompoundTag data) {
        // The packet is sent from the client side, and the following tick lets the server answer
        // before the screen dump is taken; the status text in that dump is what callers match.
        PacketDistributor.sendToServer(new PuppetPackets.Edit(id, operation, revision, data));
        return Console.run("tick", "screen");
    }

    @Test
    void stateIsStoredApartFromTheNpcLoadedAgainAndAnUnresolvedReferenceIsKept() throws Exception {
        int pia = id("Pia"), gone = id("Gone");
        assertTrue(state(pia, false).enabled);
        // Pia's store entry, written by `PuppetWorld`, holds one binding, in the MELEE slot.
        assertEquals(Set.of(PuppetBehaviors.Slot.MELEE), state(pia, false).behaviors.bindings.keySet());
        int ada = spawn("Ada", PuppetWorld.state("Ada", 8, ""));
        String nbt = Console.run("nbt " + ada);
        // Only the reference key stays in the entity NBT, while the puppet data itself moves to
        // the store file checked next.
        assertTrue(nbt.contains("CNPCPlusAddon:quabetia:puppet:Id") && !nbt.contains("\"quabetia:puppet\""), nbt);
        String store = Files.readString(new File(Console.world(), "cnpcplus/quabetia_puppet.snbt").toPath());
        assertTrue(store.contains("Name:\"Ada\""), store);
        Console.run("reload " + ada);
        assertEquals("Ada", state(ada, false).clip.name());
        assertTrue(state(ada, true).enabled);
        assertTrue(state(gone, false).storageUnavailable);
        // After a reload, Gone keeps its unresolved "missing" reference instead of dropping it,
        // and the state still reports the storage as unavailable on both sides.
        assertTrue(Console.run("reload " + gone, "nbt " + gone).contains("puppet:Id\":\"missing\""));
        assertTrue(state(gone, true).storageUnavailable);
    }

    @Test
    void editsAreSavedOrRefusedAndPlaybackIsDrivenFromTheClient() {
        int ed = spawn("Ed", PuppetWorld.state("Ed", 10, ""));
        Console.run("op", "hold wand", "open puppet " + ed, "click 580 175", "tick");
        CompoundTag data = PuppetNbt.write(state(ed, false));
        // Revision 0 matches the stored revision, so the save is accepted and the revision becomes
        // 1, as the client copy shows next.
        assertTrue(edit(ed, PuppetPackets.SAVE, 0, data).contains(PuppetWorkbenchTest.SAVED));
        assertEquals(1, state(ed, true).revision);
        // Sending revision 0 again is now stale, so the server reports a conflict instead of
        // saving.
        assertTrue(edit(ed, PuppetPackets.SAVE, 0, data).contains("changed elsewhere"));
        // The revision is correct here, but an empty compound still fails validation.
        assertTrue(edit(ed, PuppetPackets.SAVE, 1, new CompoundTag()).contains("Invalid value"));
        PuppetState noEvents = new PuppetState();
        noEvents.clip = state(ed, false).clip.events(List.of());
        Console.run("deop customnpcs.tools.scripter");
        // Once this permission is removed, a save that drops the clip's script events is denied,
        // while resaving the unchanged data on the next line still succeeds.
        assertTrue(edit(ed, PuppetPackets.SAVE, 1, PuppetNbt.write(noEvents)).contains("Permission denied"));
        assertTrue(edit(ed, PuppetPackets.SAVE, 1, data).contains("Saved"));
        Console.run("op");
        edit(ed, PuppetPackets.PLAY, 2, data);
        Console.run("tick 4");
        assertTrue(state(ed, false).player.playing);
        // The script event at tick 3 appends "|Ed 3 0" to the name: the clip name, the tick and
        // the loop index.
        assertTrue(Console.run("nbt " + ed).contains("Name:\"Ed|Ed 3 0\""));
        edit(ed, PuppetPackets.PAUSE, 2, data);
        double paused = state(ed, false).player.time;
        Console.run("tick 3");
        // While paused, three more ticks leave the playback time exactly where it was.
        assertEquals(paused, state(ed, false).player.time);
        edit(ed, PuppetPackets.STOP, 2, data);
        assertTrue(state(ed, false).player.stopped && state(ed, true).player.stopped);
        Console.run("hold stick");
        // Holding a stick instead of the wand is refused; the next two refusals come from an NPC
        // moved to x = 80 and from a cow model.
        assertTrue(edit(ed, PuppetPackets.READ, 2, data).contains("Permission denied"));
        Console.run("hold wand", "data " + ed + " {Pos:[80d,0d,0d]}");
        assertTrue(edit(ed, PuppetPackets.READ, 2, data).contains("Permission denied"));
        Console.run("data " + ed + " {Pos:[2d,0d,0d],ModelEntity:\"minecraft:cow\"}");
        assertTrue(edit(ed, PuppetPackets.READ, 2, data).contains("model can't be animated"));
        int gone = id("Gone");
        Console.run("key escape", "key escape", "open puppet " + gone, "click 580 175", "tick");
        // Gone's store entry cannot be resolved, so a save on its workbench is refused before
        // anything else is checked.
        assertTrue(edit(gone, PuppetPackets.SAVE, 0, data).contains("storage is unavailable"));
        assertTrue(Console.run("key escape", "key escape").endsWith("screen none\n"));
    }

    @Test
    void bindingsFollowMovementProjectilesAndMeleeAndTimelineEventsRunTheScripts() {
        // The throw has the highest priority (30), melee comes next (20), walk, jump and landing
        // share 10, and idle has 0. Each clip logs its own name into Rex's name at tick 3.
        int rex = spawn("Rex", PuppetWorld.state("Rex", 10, "",
                PuppetWorld.binding("IDLE", "Idle", 20, 0, ""), PuppetWorld.binding("WALK", "Walk", 10, 10, ""),
                PuppetWorld.binding("JUMP", "Jump", 4, 10, ""), PuppetWorld.binding("LANDING", "Land", 4, 10, ""),
                PuppetWorld.binding("PROJECTILE", "Throw", 8, 30, "ProjectileAnchor:2"),
                PuppetWorld.binding("MELEE", "Hit", 6, 20, "")));
        // Tom has no puppet and only serves as the attack target.
        int tom = Integer.parseInt(Console.run("npc Tom").replaceAll("(?s).*\nnpc (\\d+):.*", "$1"));
        // Every clip that reaches tick 3 appends one entry to the name. Jump appears twice because
        // its 4-tick clip repeats while Rex is still airborne.
        String out = Console.run("tick 4", "move " + rex + " 2 0 0", "tick 10", "move " + rex + " 0 1 0", "tick 14",
                "shoot " + rex, "tick 4", "attack " + rex + " " + tom, "tick 3", "shoot " + rex, "tick 10",
                "attack " + rex + " " + tom, "tick 4", "nbt " + rex);
        // the first attack falls within the higher-priority throw; the second throw restarts it
        assertTrue(out.contains("Name:\"Rex|Idle 3 0|Walk 3 0|Jump 3 0|Jump 3 0|Land 3 0|Throw 3 0|Idle 3 0|Throw 3 0|Hit 3 0\""), out);
    }
}
