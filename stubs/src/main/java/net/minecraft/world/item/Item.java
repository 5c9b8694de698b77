package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/** Stand-in for net.minecraft.world.item.Item: only what quabetia calls. */
public class Item implements ItemLike {
    String path;
    public String id; // its registry id ("minecraft:stick")

    public Item(Item.Properties properties) { }

    @Override public Item asItem() { return this; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    // as the real one: the registry path ("stick")
    @Override public String toString() { return path; }

    public static class Properties { }
}
