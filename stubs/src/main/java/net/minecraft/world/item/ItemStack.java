/*
 * Holds an item and a count fixed at construction; there are no components.
 */
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/** Stand-in for net.minecraft.world.item.ItemStack: only what quabetia calls. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    private ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public boolean m_41619_() { return isEmpty(); }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Item m_41720_() { return getItem(); }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
    @Override public String toString() { return count + " " + getItem(); }
}
