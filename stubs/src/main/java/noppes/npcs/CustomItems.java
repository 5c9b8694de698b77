package noppes.npcs;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Stand-in for noppes.npcs.CustomItems: only what quabetia calls. */
public class CustomItems {
    public static final Item wand = Items.registerItem("customnpcs:npcwand", new Item(new Item.Properties()));
}
