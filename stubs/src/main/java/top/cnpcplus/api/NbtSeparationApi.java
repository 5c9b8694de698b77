package top.cnpcplus.api;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityNPCInterface;

// Keeps an addon's NPC keys apart from the entity tag, in the world's cnpcplus/<namespace>_<path>.snbt, with a
// reference ("CNPCPlusAddon:<id>:Id" = the NPC's UUID) left in the tag.
/** Stand-in for top.cnpcplus.api.NbtSeparationApi: only what quabetia calls. */
public class NbtSeparationApi {
    private static final Map<ResourceLocation, NbtSeparationApi> APIS = new HashMap<>();

    private final ResourceLocation id;
    private final String[] keys;
    private final String reference;
    private CompoundTag store;
    private File storeFile;

    private NbtSeparationApi(ResourceLocation id, String[] keys) {
        this.id = id;
        this.keys = keys.clone();
        this.reference = "CNPCPlusAddon:" + id + ":Id";
    }

    /** The api for the id, keeping the named keys apart. */
    public static NbtSeparationApi register(ResourceLocation id, String[] keys) {
        return APIS.computeIfAbsent(id, key -> new NbtSeparationApi(key, keys));
    }

    /** Moves the keys out of the NPC's saved tag into the store, under a reference left in the tag. */
    public void saveNpc(EntityNPCInterface npc, CompoundTag root) {
        CompoundTag data = new CompoundTag();
        for (String key : keys) {
            if (root.contains(key)) {
                data.put(key, root.get(key).copy());
                root.remove(key);
            }
        }
        if (data.isEmpty()) return;
        String ref = npc.getUUID().toString();
        root.putString(reference, ref);
        if (!data.equals(store().get(ref))) {
            store().put(ref, data);
            CustomNpcs.writeSnbt(storeFile, store);
        }
    }

    /** Puts the stored keys of the tag's reference back into the tag (keys the tag has already stay). */
    public void prepareLoad(EntityNPCInterface npc, CompoundTag root) {
        CompoundTag data = stored(root);
        if (data == null) return;
        for (String key : data.getAllKeys()) {
            if (!root.contains(key)) root.put(key, data.get(key).copy());
        }
    }

    /** Makes the tag whole (its referenced keys put in, the reference removed); false if the store lacks them. */
    public boolean makePortable(CompoundTag tag) {
        if (!tag.contains(reference)) return true;
        CompoundTag data = stored(tag);
        if (data == null) return false;
        for (String key : data.getAllKeys()) tag.put(key, data.get(key).copy());
        tag.remove(reference);
        return true;
    }

    private CompoundTag stored(CompoundTag root) {
        String ref = root.getString(reference);
        return !ref.isEmpty() && store().contains(ref) ? store().getCompound(ref) : null;
    }

    /** The store of the current world, read on first use. */
    private CompoundTag store() {
        File file = new File(new File(CustomNpcs.worldDir, "cnpcplus"), id.getNamespace() + "_" + id.getPath() + ".snbt");
        if (store == null || !file.equals(storeFile)) {
            storeFile = file;
            CompoundTag saved = CustomNpcs.readSnbt(file);
            store = saved == null ? new CompoundTag() : saved;
        }
        return store;
    }
}
