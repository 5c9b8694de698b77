package top.cnpcplus.api;

import java.io.File;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityNPCInterface;

// Keeps an addon's NPC keys in <world>/cnpcplus/<namespace>_<path>.snbt by NPC UUID, the tag keeping
// "CNPCPlusAddon:<id>:Id" = that UUID as reference.
/** Stand-in for top.cnpcplus.api.NbtSeparationApi: only what quabetia calls. */
public class NbtSeparationApi {
    private final String[] keys;
    private final String reference, fileName;
    private CompoundTag store;
    private File storeFile;

    private NbtSeparationApi(ResourceLocation id, String[] keys) {
        this.keys = keys;
        reference = "CNPCPlusAddon:" + id + ":Id";
        fileName = "cnpcplus/" + id.getNamespace() + "_" + id.getPath() + ".snbt";
    }

    public static NbtSeparationApi register(ResourceLocation id, String[] keys) {
        return new NbtSeparationApi(id, keys);
    }

    public void saveNpc(EntityNPCInterface npc, CompoundTag root) {
        CompoundTag data = new CompoundTag();
        for (String key : keys) {
            if (root.contains(key)) data.put(key, root.get(key));
            root.remove(key);
        }
        root.putString(reference, npc.getUUID().toString());
        store().put(npc.getUUID().toString(), data);
        CustomNpcs.writeSnbt(storeFile, store);
    }

    public void prepareLoad(EntityNPCInterface npc, CompoundTag root) {
        CompoundTag data = store().getCompound(root.getString(reference));
        data.getAllKeys().forEach(key -> {
            if (!root.contains(key)) root.put(key, data.get(key).copy());
        });
    }

    // false if the tag refers to data the store does not have
    public boolean makePortable(CompoundTag tag) {
        if (!tag.contains(reference)) return true;
        if (!store().contains(tag.getString(reference))) return false;
        prepareLoad(null, tag);
        tag.remove(reference);
        return true;
    }

    private CompoundTag store() {
        File file = new File(CustomNpcs.worldDir, fileName);
        if (!file.equals(storeFile)) {
            storeFile = file;
            store = CustomNpcs.readSnbt(file);
            if (store == null) store = new CompoundTag();
        }
        return store;
    }
}
