package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Stand-in for net.minecraft.world.entity.PathfinderMob: only what quabetia calls. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
}
