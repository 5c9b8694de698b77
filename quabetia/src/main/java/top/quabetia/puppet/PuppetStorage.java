/*
 * Saves and loads puppet state through an NbtSeparationApi registration made when this class
 * loads; the empty init exists so callers can force that loading. save writes the puppet root and
 * then passes it to the API. load prepares the root, reads it, and on the server marks storage
 * unavailable if the data cannot be made portable.
 */
package top.quabetia.puppet;

import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.entity.EntityNPCInterface;

import top.cnpcplus.api.NbtSeparationApi;

public final class PuppetStorage {
    private static final NbtSeparationApi STORAGE = NbtSeparationApi.register(new ResourceLocation("quabetia", "puppet"), new String[] { PuppetNbt.ROOT });
    private static final String REFERENCE = "CNPCPlusAddon:quabetia:puppet:Id";
    private static final String MIGRATION = "CNPCPlusAddon:quabetia:puppet:State";

    public static void init() {}

    public static void save(EntityNPCInterface npc, PuppetState state, CompoundTag root) {
        // When storage was unresolved, only the preserved reference keys are written back and the
        // API save is skipped, so the reference is kept as it was.
        if (state.unresolvedStorage != null) {
            for (String key : state.unresolvedStorage.m_128431_()) {
                root.m_128365_(key, state.unresolvedStorage.m_128423_(key).m_6426_());
            }
            return;
        }
        PuppetNbt.saveRoot(state, root);
        STORAGE.saveNpc(npc, root);
    }

    public static PuppetState load(EntityNPCInterface npc, CompoundTag root) {
        // prepareLoad runs before loadRoot, ahead of reading the puppet tag.
        STORAGE.prepareLoad(npc, root);
        PuppetState state = PuppetNbt.loadRoot(root);
        // The fallback applies only on the server, only when the root has no inline puppet tag,
        // and only when makePortable reports failure.
        if (!npc.m_9236_().f_46443_
                && !root.m_128441_(PuppetNbt.ROOT)
                && !STORAGE.makePortable(root.m_6426_())) {
            state.unresolvedStorage = new CompoundTag();
            state.storageUnavailable = true;
            // Only these two keys are kept; any that are missing from the root are skipped.
            for (String key : new String[] { REFERENCE, MIGRATION }) {
                if (root.m_128441_(key)) {
                    state.unresolvedStorage.m_128365_(key, root.m_128423_(key).m_6426_());
                }
            }
            LogUtils.getLogger().error(
                    "CNPC Lines puppet storage unavailable for {}; preserving reference and disabling edits",
                    npc.m_20148_());
        }
        return state;
    }

    private PuppetStorage() {}

}
