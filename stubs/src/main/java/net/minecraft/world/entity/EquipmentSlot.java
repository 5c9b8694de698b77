package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.EquipmentSlot: only what quabetia calls. */
public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY }
