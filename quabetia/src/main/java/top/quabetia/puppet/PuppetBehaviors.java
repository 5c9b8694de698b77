/*
 * Chooses which animation clips an NPC plays. A base movement slot is picked from observed
 * position, ground and sprint changes, and an overlay action slot is set by melee and projectile
 * events. Each slot maps to a Binding that sets priority, interruptibility, repeat, transition
 * length and bone mask. pose() layers the state's player over the base player and cross-fades from
 * per-bone snapshots taken whenever a slot changes.
 */
package top.quabetia.puppet;

import java.util.EnumMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.neoforged.fml.ModList;

import noppes.npcs.entity.EntityNPCInterface;

public final class PuppetBehaviors {
    public enum Slot { PROJECTILE, MELEE, IDLE, WALK, JUMP, LANDING, SPRINT_START, SPRINT_LOOP, SPRINT_JUMP, SPRINT_LANDING, SPRINT_STOP;
        /**
         * Relies on declaration order: every constant from SPRINT_START onward counts as sprint.
         */
        public boolean sprint() { return ordinal() >= SPRINT_START.ordinal(); }
        public boolean attack() { return this == PROJECTILE || this == MELEE; }
    }

    public enum Mask {
        FULL, UPPER, LOWER, CUSTOM;
        /**
         * Legs are the six leg, knee and foot bones. UPPER excludes them and ROOT, LOWER is only
         * them, and CUSTOM matches bone ids against the given set.
         */
        public boolean includes(SkeletonDefinition bone, Set<String> custom) {
            boolean leg = bone == SkeletonDefinition.RIGHT_LEG || bone == SkeletonDefinition.RIGHT_KNEE
                    || bone == SkeletonDefinition.RIGHT_FOOT || bone == SkeletonDefinition.LEFT_LEG
                    || bone == SkeletonDefinition.LEFT_KNEE || bone == SkeletonDefinition.LEFT_FOOT;
            return switch (this) { case FULL -> true; case UPPER -> !leg && bone != SkeletonDefinition.ROOT; case LOWER -> leg; case CUSTOM -> custom.contains(bone.id); };
        }
    }

    public enum End { HOLD, RESTORE, SWITCH }

    public record Marker(UUID id, int tick, int order, boolean interruptible) {}
    public record Binding(PuppetAnimation.Clip clip, int priority, boolean interruptible, boolean repeat, int transition, Mask mask, Set<String> bones, float rate, End end, Slot next) {
        /**
         * Takes an immutable copy, so later edits to the caller's set do not leak in; Set.copyOf
         * throws on null.
         */
        public Binding { bones = Set.copyOf(bones); }
    }

    public static boolean sprintAvailable() { return ModList.get().isLoaded("npcpathfindinglegacy"); }
    public static Binding defaults(Slot slot, PuppetAnimation.Clip clip) {
        // Priorities: attacks 30, sprint slots 15, IDLE 0, others 10, so SPRINT_LOOP beats WALK.
        // Attacks mask to the upper body so legs keep the movement clip.
        return new Binding(clip, slot.attack() ? 30 : slot.sprint() ? 15 : slot == Slot.IDLE ? 0 : 10,
                true, true, 4, slot.attack() ? Mask.UPPER : Mask.FULL, Set.of(), 1F, End.RESTORE, Slot.IDLE);
    }

    public final EnumMap<Slot, Binding> bindings = new EnumMap<>(Slot.class);
    public final PuppetAnimation.Player base = new PuppetAnimation.Player();
    public Slot baseSlot, overlay;
    public boolean manual, suspended, initialized, grounded, sprinting, interrupted;
    public double x, y, z;
    /**
     * Long.MIN_VALUE means no attack yet; melee turns it into an unbounded gap.
     */
    public long baseChanged, overlayChanged, lastMelee = Long.MIN_VALUE, lastProjectile = Long.MIN_VALUE;
    public int meleeIndex;
    public UUID lastMarker;
    public String notification = "", debug = "";
    public long eventTick, now;
    /**
     * Per-bone poses captured when a slot changes, used as the starting point of each cross-fade.
     */
    public final EnumMap<SkeletonDefinition, PuppetAnimation.Pose> baseFrom = new EnumMap<>(SkeletonDefinition.class);
    public final EnumMap<SkeletonDefinition, PuppetAnimation.Pose> overlayFrom = new EnumMap<>(SkeletonDefinition.class);

    public PuppetAnimation.Clip active(PuppetState state) { return overlay == null ? state.clip : bindings.get(overlay).clip(); }
    public PuppetAnimation.Pose pose(PuppetState state, SkeletonDefinition bone, double partial, long now) {
        Binding movement = bindings.get(baseSlot), action = bindings.get(overlay);
        PuppetAnimation.Pose result = movement == null ? PuppetAnimation.Pose.BIND : base.pose(partial, movement.clip(), bone.id);
        if (movement != null && movement.transition() > 0 && baseFrom.containsKey(bone))
            result = blend(baseFrom.get(bone), result, (float) Math.min(1D, (now - baseChanged + partial) / movement.transition()));
        // The overlay applies only while the state's player runs; with an action the mask must
        // include the bone, and manual play without an action covers every bone.
        if ((manual || action != null) && !state.player.stopped && (action == null || action.mask().includes(bone, action.bones()))) {
            PuppetAnimation.Pose target = state.player.pose(partial, active(state), bone.id);
            float weight = action == null || action.transition() == 0 ? 1F : (float) Math.min(1D, (now - overlayChanged + partial) / action.transition());
            // A bone without a snapshot fades from the base result computed above.
            result = blend(overlayFrom.getOrDefault(bone, result), target, weight);
        }
        // With no bindings at all the layers are bypassed and the state's own clip is played
        // directly.
        if (bindings.isEmpty()) return state.player.pose(partial, state.clip, bone.id);
        return result;
    }
    private static PuppetAnimation.Pose blend(PuppetAnimation.Pose a, PuppetAnimation.Pose b, float weight) {
        if (weight >= 1F) return b;
        float[] values = a.values();
        for (int n = 0; n < values.length; n++) {
            float delta = b.value(n) - values[n];
            // The first three values wrap the short way round: from 350 to 10 the delta -340
            // becomes 20, so halfway lands on 360, not 180.
            if (n < 3) delta = ((delta % 360F) + 540F) % 360F - 180F;
            values[n] += delta * weight;
        }
        return PuppetAnimation.Pose.from(values);
    }
    public void startBase(PuppetState state, Slot slot, long now) {
        Binding next = bindings.get(slot);
        // Re-entering the current slot is ignored unless it is bound and its player has stopped,
        // which restarts it.
        if (slot == baseSlot && (next == null || !base.stopped)) return;
        // Snapshots are taken before baseSlot changes, so they hold the outgoing pose.
        for (SkeletonDefinition bone : SkeletonDefinition.values()) baseFrom.put(bone, pose(state, bone, 0D, now));
        baseSlot = slot; baseChanged = now; base.stop();
        // Unbound slots leave the base player stopped, so pose() uses the bind pose.
        if (next != null) base.play(now);
    }
    public boolean trigger(EntityNPCInterface npc, PuppetState state, Slot slot, int at) {
        Binding next = bindings.get(slot); if (next == null || suspended || !state.enabled) return false;
        Binding old = bindings.get(overlay);
        // A running overlay blocks the new one if it is not interruptible, has a higher priority,
        // or is the same slot with repeat off; equal priority may interrupt, and a finished
        // overlay never blocks.
        if (old != null && !state.player.finished && (!old.interruptible() || next.priority() < old.priority() || (overlay == slot && !next.repeat()))) return false;
        long now = npc.m_9236_().m_46467_();
        for (SkeletonDefinition bone : SkeletonDefinition.values()) overlayFrom.put(bone, pose(state, bone, 0D, now));
        interrupted = old != null && !state.player.finished; overlay = slot; manual = false; overlayChanged = now;
        // Starting at tick at lets a combo marker or projectile anchor begin mid-clip.
        state.player.stop(); state.player.time = at; state.player.play(now); return true;
    }
    public void observeMovement(EntityNPCInterface npc, PuppetState state, long now) {
        // The first call seeds the previous values, so it never sees a jump or landing.
        if (!initialized) { x = npc.m_20185_(); y = npc.m_20186_(); z = npc.m_20189_(); grounded = npc.m_20096_(); sprinting = npc.m_20142_(); initialized = true; }
        double dx = npc.m_20185_() - x, dz = npc.m_20189_() - z;
        // A squared step of 2.5e-5 means 0.005 blocks horizontally since the last call.
        boolean moving = dx * dx + dz * dz > 2.5e-5D;
        boolean sprint = sprintAvailable() && npc.m_20142_() && moving;
        Slot next;
        // Checked in order: take-off with upward velocity, landing, sprint start, sprint stop,
        // still airborne, then the ground loop.
        if (grounded && !npc.m_20096_() && npc.m_20184_().f_82480_ > 0D) next = sprint ? Slot.SPRINT_JUMP : Slot.JUMP;
        else if (!grounded && npc.m_20096_()) next = sprint ? Slot.SPRINT_LANDING : Slot.LANDING;
        else if (sprint && !sprinting) next = Slot.SPRINT_START;
        else if (!sprint && sprinting) next = Slot.SPRINT_STOP;
        else if (!npc.m_20096_()) next = sprint ? Slot.SPRINT_JUMP : Slot.JUMP;
        else next = sprint ? Slot.SPRINT_LOOP : moving ? Slot.WALK : Slot.IDLE;
        // Jumps, landings and sprint transitions hold until the base player finishes, but a new
        // jump or landing cuts them off.
        boolean transientSlot = baseSlot == Slot.JUMP || baseSlot == Slot.SPRINT_JUMP || baseSlot == Slot.LANDING || baseSlot == Slot.SPRINT_LANDING || baseSlot == Slot.SPRINT_START || baseSlot == Slot.SPRINT_STOP;
        if (!transientSlot || base.finished || next == Slot.JUMP || next == Slot.SPRINT_JUMP || next == Slot.LANDING || next == Slot.SPRINT_LANDING) {
            // On the ground an unbound slot falls back to WALK or IDLE; in the air it passes
            // through and the bind pose is used.
            if (!bindings.containsKey(next) && npc.m_20096_()) next = moving ? Slot.WALK : Slot.IDLE;
            startBase(state, next, now);
        }
        // The filtered sprint value is stored, so sprint start and stop follow it rather than the
        // raw flag.
        x = npc.m_20185_(); y = npc.m_20186_(); z = npc.m_20189_(); grounded = npc.m_20096_(); sprinting = sprint;
    }
    public static void melee(EntityNPCInterface npc, boolean cancelled) {
        if (npc.m_9236_().f_46443_) return;
        PuppetState state = ((PuppetState.Access) npc).quabetia$puppet(); PuppetBehaviors runtime = state.behaviors;
        Binding binding = runtime.bindings.get(Slot.MELEE); if (!state.enabled || binding == null) return;
        long now = npc.m_9236_().m_46467_(); List<Marker> markers = binding.clip().markers();
        long gap = runtime.lastMelee == Long.MIN_VALUE ? Long.MAX_VALUE : now - runtime.lastMelee;
        // A long gap or a used-up marker list restarts the combo at the first marker.
        if (gap > binding.clip().maxAttackGap() || runtime.meleeIndex >= markers.size()) runtime.meleeIndex = 0;
        // Early hits return before lastMelee updates, so the gap keeps growing from the last
        // accepted hit.
        if (gap < binding.clip().minAttackGap()) { runtime.debug = "Actual melee earlier than configured minimum: " + gap; return; }
        // With three markers, quick hits use markers 0, 1 and 2, then the fourth resets to 0.
        Marker marker = markers.isEmpty() ? null : markers.get(runtime.meleeIndex++);
        runtime.lastMelee = now; runtime.eventTick = now; runtime.notification = cancelled ? "melee_cancelled" : "melee_attempt"; runtime.lastMarker = marker == null ? null : marker.id();
        // A cancelled attack stops the melee overlay only when its marker is interruptible, and is
        // broadcast either way.
        if (cancelled) { if (marker != null && marker.interruptible() && runtime.overlay == Slot.MELEE) { runtime.overlay = null; state.player.stop(); } PuppetPackets.broadcast(npc, state); return; }
        int time = marker == null ? 0 : marker.tick();
        if (runtime.overlay == Slot.MELEE) runtime.debug = "Melee corrected from " + state.player.time + " to actual marker " + time;
        // trigger may refuse, for example against a higher-priority overlay, but the notification
        // is still broadcast.
        runtime.trigger(npc, state, Slot.MELEE, time); PuppetPackets.broadcast(npc, state);
    }
    public static void projectile(EntityNPCInterface npc) {
        if (npc.m_9236_().f_46443_) return;
        PuppetState state = ((PuppetState.Access) npc).quabetia$puppet(); PuppetBehaviors runtime = state.behaviors; long now = npc.m_9236_().m_46467_();
        // At most one projectile per tick.
        Binding binding = runtime.bindings.get(Slot.PROJECTILE); if (binding == null || runtime.lastProjectile == now) return;
        runtime.lastProjectile = now; runtime.eventTick = now; runtime.notification = "projectile_launched";
        if (runtime.trigger(npc, state, Slot.PROJECTILE, binding.clip().projectileAnchor())) PuppetPackets.broadcast(npc, state);
    }
}
