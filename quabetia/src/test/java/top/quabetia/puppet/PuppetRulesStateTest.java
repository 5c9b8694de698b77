/*
 * Tests for puppet clips and behaviours: interpolation and curves, per-channel keys, script events
 * across loops and playbacks, NBT and resource round trips, rejection of bad data, and how
 * bindings start, interrupt and end on a spawned NPC.
 */
package top.quabetia.puppet;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

import noppes.npcs.entity.EntityNPCInterface;

import org.junit.jupiter.api.Test;

import top.quabetia.Console;
import top.quabetia.puppet.PuppetAnimation.*;
import top.quabetia.puppet.PuppetBehaviors.*;
import top.quabetia.stubs.Game;

class PuppetRulesStateTest {
    /**
     * Builds a 10-tick clip on channel 0 whose first key carries the curve and shortest flag, and
     * samples x at the tick.
     */
    private static float at(double tick, Curve curve, float from, float to, boolean shortest) {
        Clip clip = new Clip("r", 10, List.of(new Key(0, Pose.BIND.with(0, from), Interpolation.LINEAR, 1, shortest, curve),
                new Key(10, Pose.BIND.with(0, to), Interpolation.LINEAR)), false, true);
        return clip.evaluate(tick).x();
    }

    private static float at(double tick, Curve curve) {
        return at(tick, curve, 0, 100, false);
    }

    @Test
    void interpolationsAndCurvesShapeTheValueBetweenKeys() {
        // Expected values per Interpolation in declaration order, at halfway and a quarter of the
        // way from 0 to 100.
        float[] half = {0, 50, 25, 75, 50}, quarter = {0, 25, 6.25f, 43.75f, 15.625f};
        for (Interpolation i : Interpolation.values()) {
            assertEquals(half[i.ordinal()], at(5, Curve.preset(i)), 1e-3, i.name());
            assertEquals(quarter[i.ordinal()], at(2.5, Curve.preset(i)), 1e-3, i.name());
        }
        // With shortest set, 350 to 10 takes the 20-degree forward arc, so halfway is 360; without
        // it, the value runs down to 10, 180 halfway.
        assertEquals(360, at(5, Curve.preset(Interpolation.LINEAR), 350, 10, true), 1e-3);
        assertEquals(180, at(5, Curve.preset(Interpolation.LINEAR), 350, 10, false), 1e-3);
        // At t=0.5, t^2/2 + t^3/2 is 0.125 + 0.0625 = 0.1875, so 18.75 of 100.
        assertEquals(18.75, at(5, Curve.equation("t^2 / 2 + t ^ 3 / 2")), 1e-3);
        assertEquals(75, at(5, Curve.equation("1 - (1 - t)^2")), 1e-3);
        assertEquals(70.711, at(5, Curve.equation("sin(t * pi / 2)")), 1e-2);
        assertEquals(50, at(5, Curve.equation("max(min(t, 1), -2e-1)")), 1e-3);
        // Symmetric control points pass through the midpoint, giving 50.
        assertEquals(50, at(5, Curve.visual(0.42f, 0, 0.58f, 1)), 1e-2);
        for (String bad : List.of("", "t +", "2 * t", "foo(t)", "min(t)", "sin(t, t)", "t / (t - t)", "(t", "t t"))
            assertThrows(IllegalArgumentException.class, () -> Curve.equation(bad), bad);
        // Control points whose x values run backwards are refused.
        assertThrows(IllegalArgumentException.class, () -> Curve.visual(0.6f, 0, 0.4f, 1));
    }

    @Test
    void keysMergeByChannelAndEachChannelInterpolatesAlone() {
        // Channel 0 gets keys at 0 and 10; channel 1's second key at tick 0 replaces its first,
        // leaving one. At 5, x is halfway from 10 to 30, 20.
        Clip clip = new Clip("k", 10, Map.of(), false, true)
                .key(new Key(0, Pose.BIND.with(0, 10).with(1, 20), Interpolation.LINEAR, 0b11))
                .key(new Key(10, Pose.BIND.with(0, 30), Interpolation.LINEAR, 0b01))
                .key(new Key(0, Pose.BIND.with(1, 50), Interpolation.LINEAR, 0b10));
        assertEquals(List.of(2, 1), List.of(clip.keys("right_arm", 0).size(), clip.keys("right_arm", 1).size()));
        assertEquals(List.of(20F, 50F, 1F), List.of(clip.evaluate(5).x(), clip.evaluate(5).y(), clip.evaluate(5).sx()));
        // Removing channel 0's tick-0 key leaves only 30, while channel 1 keeps 50.
        Clip removed = clip.remove("right_arm", 0, 0b01);
        assertEquals(List.of(30F, 50F), List.of(removed.evaluate(5).x(), removed.evaluate(5).y()));
        // A key past the duration extends the clip to that tick.
        assertEquals(12, clip.key(new Key(12, Pose.BIND, Interpolation.LINEAR, 1)).duration());
    }

    @Test
    void loopEventsFireEachLoopInstanceEventsOncePerPlayback() {
        ScriptEvent loop = new ScriptEvent(UUID.randomUUID(), 0, true, ExecutionPolicy.LOOP, "", "ECMAScript", List.of());
        ScriptEvent once = new ScriptEvent(UUID.randomUUID(), 5, true, ExecutionPolicy.INSTANCE, "", "ECMAScript", List.of());
        Clip clip = new Clip("e", 10, Map.of(), true, false, 1F, List.of(loop, once));
        Player player = new Player();
        player.play(0);
        assertEquals(List.of(new Occurrence(loop, 0)), player.update(0, clip));
        // From 0 to 25 in a 10-tick loop, the instance event fires at 5 and the loop event at
        // loops 1 and 2, ending 5 ticks into loop 2.
        assertEquals(List.of(new Occurrence(once, 0), new Occurrence(loop, 1), new Occurrence(loop, 2)), player.update(25, clip));
        assertTrue(player.loopIndex == 2 && player.time == 5);
        player.pause(26, clip);
        // Paused at 26, advancing to 40 fires nothing.
        assertEquals(List.of(), player.update(40, clip));
        UUID first = player.instance;
        player.stop();
        player.play(50);
        assertNotEquals(first, player.instance);
        // After stop and play, the new instance restarts at loop 0 and both events fire again by
        // time 6.
        assertEquals(List.of(new Occurrence(loop, 0), new Occurrence(once, 0)), player.update(56, clip));
        Clip oneShot = new Clip("o", 10, Map.of(), false, true, 1F, List.of(loop));
        player.stop();
        player.play(0);
        // A non-looping clip clamps at its 10-tick duration, finished but not stopped.
        assertEquals(List.of(new Occurrence(loop, 0)), player.update(30, oneShot));
        assertTrue(player.finished && !player.stopped && player.time == 10);
    }

    @Test
    void nbtRoundTripsTheResourceNamesItsModelAndBadDataIsRefused() throws Exception {
        PuppetState state = PuppetNbt.read(TagParser.parseTag(PuppetWorld.state("Nia", 10, "",
                PuppetWorld.binding("MELEE", "Hit", 6, 20, ""))));
        state.clip = state.clip.key(new Key(2.5, Pose.BIND.with(9, 30), Interpolation.EASE_IN, 1 << 9, true, Curve.equation("t^3")))
                .key("head", new Key(4, Pose.BIND.with(1, 45), Interpolation.LINEAR, 2, false, Curve.visual(.1f, .2f, .3f, .9f)));
        state.revision = 4;
        // The added keys carry non-default flags and curves, so the round trip covers them too.
        PuppetState back = PuppetNbt.read(PuppetNbt.write(state));
        assertEquals(List.of(state.clip, state.behaviors.bindings, true, 4), List.of(back.clip, back.behaviors.bindings, back.enabled, back.revision));
        String json = PuppetNbt.writeResource(state.clip, "customnpcs:customnpc");
        assertEquals(state.clip, PuppetNbt.readResource(json, "customnpcs:customnpc"));
        // A resource written for one model id is refused when read for another.
        assertThrows(IllegalArgumentException.class, () -> PuppetNbt.readResource(json, "customnpcs:customnpcalex"));
        String good = PuppetWorld.clip("Bad", 10, "");
        // Each variant breaks one thing: schema version, zero duration, unknown part, a key past
        // the end, a huge rotation, an unknown interpolation, an empty policy.
        for (String bad : List.of(good.replace("SchemaVersion:4", "SchemaVersion:5"), good.replace("Duration:10", "Duration:0"),
                good.replace("right_arm", "tail"), good.replace("Tick:10,", "Tick:11,"), good.replace("RX:-90f", "RX:2000000f"),
                good.replace("\"LINEAR\"", "\"BOUNCE\""), good.replace("Policy:\"LOOP\"", "Policy:\"\""))) {
            CompoundTag root = new CompoundTag();
            root.put(PuppetNbt.ROOT, TagParser.parseTag(bad));
            assertThrows(IllegalArgumentException.class, () -> PuppetNbt.read(root.getCompound(PuppetNbt.ROOT)), bad);
            CompoundTag saved = new CompoundTag();
            // Even refused data must come back unchanged through loadRoot and saveRoot.
            PuppetNbt.saveRoot(PuppetNbt.loadRoot(root), saved);
            assertEquals(root, saved);
        }
    }

    private static Binding bind(Clip clip, int priority, boolean interruptible, boolean repeat, End end, Slot next) {
        return new Binding(clip, priority, interruptible, repeat, 0, Mask.FULL, Set.of(), 1F, end, next);
    }

    @Test
    void bindingsStartByPriorityUnlessUninterruptibleAndEndByHoldRestoreOrSwitch() {
        int id = PuppetStateTest.spawn("Bea", PuppetWorld.state("Bea", 10, ""));
        EntityNPCInterface npc = (EntityNPCInterface) Game.get().serverLevel.getEntity(id);
        PuppetState state = PuppetStateTest.state(id, false);
        PuppetBehaviors b = state.behaviors;
        Clip six = new Clip("six", 6, List.of(new Key(0, Pose.BIND, Interpolation.LINEAR)), false, false);
        b.bindings.put(Slot.PROJECTILE, bind(six, 30, true, false, End.RESTORE, Slot.IDLE));
        b.bindings.put(Slot.MELEE, bind(six, 20, false, true, End.SWITCH, Slot.PROJECTILE));
        // MELEE runs uninterruptible, so the higher-priority PROJECTILE is refused.
        assertTrue(b.trigger(npc, state, Slot.MELEE, 0));
        assertFalse(b.trigger(npc, state, Slot.PROJECTILE, 0));
        Console.run("tick 7");
        // When the 6-tick clip ends, MELEE's SWITCH end hands over to PROJECTILE.
        assertEquals(Slot.PROJECTILE, b.overlay);
        assertFalse(b.trigger(npc, state, Slot.MELEE, 0));
        assertFalse(b.trigger(npc, state, Slot.PROJECTILE, 0));
        Console.run("tick 7");
        // PROJECTILE's RESTORE end clears the overlay and stops the player.
        assertEquals(null, b.overlay);
        assertTrue(state.player.stopped);
        b.bindings.put(Slot.MELEE, bind(six, 40, true, true, End.HOLD, Slot.IDLE));
        assertTrue(b.trigger(npc, state, Slot.PROJECTILE, 0));
        // Interruptible MELEE at priority 40 replaces the running PROJECTILE, marking the binding
        // interrupted.
        assertTrue(b.trigger(npc, state, Slot.MELEE, 2));
        assertTrue(b.interrupted);
        Console.run("tick 5");
        assertEquals(Slot.MELEE, b.overlay);
        // HOLD keeps MELEE as the overlay, finished on the last tick rather than stopped.
        assertTrue(state.player.finished && !state.player.stopped && state.player.time == 6);
        assertTrue(b.trigger(npc, state, Slot.PROJECTILE, 0));
        assertFalse(b.interrupted);
    }
}
