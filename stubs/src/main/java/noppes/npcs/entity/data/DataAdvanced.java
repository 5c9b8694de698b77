// Stand-in for noppes.npcs.entity.data.DataAdvanced: the NPC's advanced settings that quabetia reads.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;

public class DataAdvanced {
    /** The NPC attacks whoever hurts a player its faction is friendly to. */
    public boolean defendFaction;

    public CompoundTag save(CompoundTag compound) {
        compound.putBoolean("DefendFaction", defendFaction);
        return compound;
    }

    public void load(CompoundTag compound) {
        defendFaction = compound.getBoolean("DefendFaction");
    }
}
