/*
 * Registers each item under "minecraft:" unless the key has a namespace; byId gives AIR for an
 * unknown id.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for net.minecraft.world.item.Items: only what quabetia calls. */
public class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>(); // the item registry, by id
    public static final Item AIR = registerItem("air", new Item(new Item.Properties()));
    public static final Item STICK = registerItem("stick", new Item(new Item.Properties()));
    public static final Item ARROW = registerItem("arrow", new Item(new Item.Properties()));
    public static final Item PAPER = registerItem("paper", new Item(new Item.Properties()));
    public static final Item WRITABLE_BOOK = registerItem("writable_book", new Item(new Item.Properties()));
    public static final Item CRAFTING_TABLE = registerItem("crafting_table", new Item(new Item.Properties()));
    public static final Item RED_BANNER = registerItem("red_banner", new Item(new Item.Properties()));

    public static Item registerItem(String key, Item item) {
        item.path = key.substring(key.indexOf(':') + 1);
        item.id = key.contains(":") ? key : "minecraft:" + key;
        BY_ID.put(item.id, item);
        return item;
    }

    public static Item byId(String id) {
        return BY_ID.getOrDefault(id.contains(":") ? id : "minecraft:" + id, AIR);
    }
}
