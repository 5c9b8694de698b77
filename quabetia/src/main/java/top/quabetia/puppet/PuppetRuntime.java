/*
 * Advances an NPC's puppet playback on each call to tick. It chooses the movement binding and
 * overlay binding, then updates the base player and the main player. On the server only, it runs
 * the script events crossed since the last update and handles how an overlay ends, sending
 * snapshots when the state changes. Timeline scripts run as ScriptContainers, cached per event in
 * PuppetState.scripts, and each one receives a TimelineEvent.
 */
package top.quabetia.puppet;

import java.util.List;
import java.util.UUID;

import noppes.npcs.api.event.NpcEvent;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataScript;

public final class PuppetRuntime {
    /**
     * Passed to timeline scripts under the hook name "timeline". The ids are turned into strings
     * for script use.
     */
    public static final class TimelineEvent extends NpcEvent {
        public final String eventId;
        public final String playbackInstanceId;
        public final String clipName;
        public final long loopIndex;
        public final int tick;
        public TimelineEvent(EntityNPCInterface npc, PuppetAnimation.Player player, PuppetAnimation.Clip clip, PuppetAnimation.Occurrence occurrence) { super(npc.wrappedNPC); this.eventId = occurrence.event().id().toString(); this.playbackInstanceId = player.instance.toString(); this.clipName = clip.name(); this.loopIndex = occurrence.loop(); this.tick = occurrence.event().tick(); }
    }
    /**
     * Returns at once when disabled, removed or dead. Clients advance the players too but skip
     * dispatch and end handling.
     */
    public static void tick(EntityNPCInterface npc, PuppetState state, long now) {
        if (!state.enabled || npc.m_213877_() || !npc.m_6084_()) return;
        PuppetBehaviors b = state.behaviors; b.now = now;
        PuppetBehaviors.Slot previousBaseSlot = b.baseSlot;
        if (!npc.m_9236_().f_46443_ && !b.suspended && !b.bindings.isEmpty()) b.observeMovement(npc, state, now);
        PuppetBehaviors.Binding movement = b.bindings.get(b.baseSlot);
        PuppetBehaviors.Binding action = b.bindings.get(b.overlay);
        // The if covers only the base rate. The main player's rate is set on every call, falling
        // back to 1 when no overlay is bound.
        if (movement != null) b.base.rate = movement.rate(); state.player.rate = action == null ? 1F : action.rate();
        List<PuppetAnimation.Occurrence> baseEvents = movement == null ? List.of() : b.base.update(now, movement.clip());
        PuppetAnimation.Clip active = b.active(state); List<PuppetAnimation.Occurrence> crossed = state.player.update(now, active);
        if (!npc.m_9236_().f_46443_) {
            if (movement != null) dispatch(npc, state, b.base, movement.clip(), baseEvents);
            dispatch(npc, state, state.player, active, crossed);
            // With HOLD, stopped is cleared after finishing. The next branch skips HOLD, so the
            // overlay stays bound and no snapshot is sent.
            if (action != null && state.player.finished && action.end() == PuppetBehaviors.End.HOLD) state.player.stopped = false;
            if (action != null && state.player.finished && action.end() != PuppetBehaviors.End.HOLD) {
                // SWITCH starts the next slot from 0 only if that slot has a binding. Otherwise,
                // including SWITCH to an unbound slot, the overlay is cleared and the player
                // stopped. Both paths broadcast.
                if (action.end() == PuppetBehaviors.End.SWITCH && b.bindings.containsKey(action.next())) { b.trigger(npc, state, action.next(), 0); } else { b.overlay = null; b.interrupted = false; state.player.stop(); }
                PuppetPackets.broadcast(npc, state);
            } else if (previousBaseSlot != b.baseSlot) PuppetPackets.broadcast(npc, state);
        }
    }
    private static void dispatch(EntityNPCInterface npc, PuppetState state, PuppetAnimation.Player player, PuppetAnimation.Clip clip, List<PuppetAnimation.Occurrence> crossed) {
        // The instance is captured before the loop, so a script that restarts playback ends
        // dispatch of the remaining occurrences.
        UUID instance = player.instance;
        for (PuppetAnimation.Occurrence occurrence : crossed) {
            // Stop once a script restarted playback, replaced the state or removed the NPC
            if (!player.instance.equals(instance) || ((PuppetState.Access) npc).quabetia$puppet() != state || npc.m_213877_() || !npc.m_6084_()) return;
            PuppetAnimation.ScriptEvent event = occurrence.event();
            // Containers are built lazily, once per ScriptEvent key, and reused on later
            // crossings. Equal events therefore share one DataScript.
            List<ScriptContainer> containers = state.scripts.computeIfAbsent(event, id -> { DataScript data = new DataScript(npc); data.setEnabled(true); data.setLanguage(event.language()); for (String source : event.scripts()) { ScriptContainer container = new ScriptContainer(data); container.script = source; data.getScripts().add(container); } return data.getScripts(); });
            for (ScriptContainer container : containers) container.run("timeline", new TimelineEvent(npc, player, clip, occurrence));
        }
    }
    private PuppetRuntime() {}
}
