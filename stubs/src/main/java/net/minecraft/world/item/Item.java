package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/** Stand-in for net.minecraft.world.item.Item: only what quabetia calls. */
public class Item implements ItemLike {
    /** Registry id ("minecraft:stick"), set by Items.registerItem. */
    String id;

    public Item(Item.Properties properties) {
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** As the real one: the registry path ("stick"). */
    @Override
    public String toString() {
        return id == null ? getClass().getSimpleName() : id.substring(id.indexOf(':') + 1);
    }

    /** Stand-in for Item.Properties: nothing is read from it. */
    public static class Properties {
    }
}
