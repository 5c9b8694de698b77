/*
 * Accessor pair for a faction's extra visual NBT, stored under KEY.
 */
package top.quabetia.faction;

import net.minecraft.nbt.CompoundTag;

public interface FactionVisual {
    String KEY = "QuabeTiaVisual";

    CompoundTag quabetia$visual();
    void quabetia$visual(CompoundTag data);
}
