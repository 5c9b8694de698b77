package net.minecraft.world.item;

/** Stand-in for net.minecraft.world.item.ItemDisplayContext: only what quabetia calls. */
public enum ItemDisplayContext { THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND }
