package net.minecraft.world.item;

/** Stand-in for net.minecraft.world.item.Items: only what quabetia calls. */
public class Items {
    public static final Item AIR = registerItem("air", new Item(new Item.Properties()));
    public static final Item STICK = registerItem("stick", new Item(new Item.Properties()));
    public static final Item ARROW = registerItem("arrow", new Item(new Item.Properties()));
    public static final Item PAPER = registerItem("paper", new Item(new Item.Properties()));
    public static final Item WRITABLE_BOOK = registerItem("writable_book", new Item(new Item.Properties()));
    public static final Item CRAFTING_TABLE = registerItem("crafting_table", new Item(new Item.Properties()));
    public static final Item RED_BANNER = registerItem("red_banner", new Item(new Item.Properties()));

    public static Item registerItem(String key, Item item) {
        item.path = key.substring(key.indexOf(':') + 1);
        return item;
    }
}
