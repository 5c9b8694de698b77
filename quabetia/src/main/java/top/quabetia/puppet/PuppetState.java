/*
 * Mutable puppet data for one NPC: enablement, an edit revision, the main clip, the main and base
 * players, behaviors and cached script containers. It also carries markers for storage that could
 * not be resolved. Code reaches it through Access, which the NPC entity is cast to.
 */
package top.quabetia.puppet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import noppes.npcs.controllers.ScriptContainer;

public final class PuppetState {
    public boolean enabled;
    public int revision;
    public PuppetAnimation.Clip clip = PuppetAnimation.example();
    public final PuppetAnimation.Player player = new PuppetAnimation.Player();
    public final PuppetBehaviors behaviors = new PuppetBehaviors();
    /**
     * Filled by PuppetRuntime.dispatch. A SAVE replaces the whole state, so the cache starts empty
     * again.
     */
    public final Map<PuppetAnimation.ScriptEvent, List<ScriptContainer>> scripts = new HashMap<>();
    public Tag unreadable;
    public CompoundTag unresolvedStorage;
    /**
     * Set by PuppetStorage.load. While true, the Edit handler refuses every operation except READ.
     */
    public boolean storageUnavailable;
    public interface Access { PuppetState quabetia$puppet(); void quabetia$puppet(PuppetState value); }
}
