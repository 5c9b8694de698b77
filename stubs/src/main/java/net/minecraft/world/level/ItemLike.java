package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Stand-in for net.minecraft.world.level.ItemLike: only what quabetia calls. */
public interface ItemLike {
    Item asItem();
}
