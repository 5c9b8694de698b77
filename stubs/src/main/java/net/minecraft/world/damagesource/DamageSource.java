package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Stand-in for net.minecraft.world.damagesource.DamageSource: only what quabetia calls. */
public class DamageSource {
    private final Entity causingEntity;

    // the real one also takes the damage type
    public DamageSource(Entity directEntity, Entity causingEntity) { this.causingEntity = causingEntity; }

    public Entity getEntity() { return causingEntity; }
}
