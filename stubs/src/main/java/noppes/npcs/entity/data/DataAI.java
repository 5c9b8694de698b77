// Stand-in for noppes.npcs.entity.data.DataAI: the NPC's AI settings that quabetia reads.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;

public class DataAI {
    /** The NPC sees through walls (needs no line of sight). */
    public boolean directLOS = true;
    /** The fixed body direction of a standing NPC, in degrees. */
    public int orientation;

    public CompoundTag save(CompoundTag compound) {
        compound.putBoolean("DirectLOS", directLOS);
        compound.putInt("Orientation", orientation);
        return compound;
    }

    public void load(CompoundTag compound) {
        directLOS = !compound.contains("DirectLOS") || compound.getBoolean("DirectLOS");
        orientation = compound.getInt("Orientation");
    }
}
