package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Stand-in for net.minecraft.world.damagesource.DamageSource: only what quabetia calls. */
public class DamageSource {
    private final Entity directEntity;
    private final Entity causingEntity;

    /** The real one also takes the damage type; here a source is its two entities (either may be null). */
    public DamageSource(Entity directEntity, Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity that caused the damage (the shooter of an arrow, the attacker). */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that hit (the arrow, or the attacker itself). */
    public Entity getDirectEntity() {
        return directEntity;
    }
}
