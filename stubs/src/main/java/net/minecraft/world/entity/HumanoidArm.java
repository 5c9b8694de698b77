package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.HumanoidArm: only what quabetia calls. */
public enum HumanoidArm { LEFT, RIGHT }
