// Stand-in for noppes.npcs.ModelData: a custom NPC's model; it can take another entity's model.
package noppes.npcs;

import net.minecraft.nbt.CompoundTag;

public class ModelData {
    /** The id of the entity whose model the NPC uses, or null for the player model. */
    public String entity;

    public boolean hasEntity() {
        return entity != null;
    }

    public CompoundTag save() {
        CompoundTag compound = new CompoundTag();
        if (entity != null) compound.putString("EntityName", entity);
        return compound;
    }

    public void load(CompoundTag compound) {
        entity = compound.contains("EntityName") ? compound.getString("EntityName") : null;
    }
}
