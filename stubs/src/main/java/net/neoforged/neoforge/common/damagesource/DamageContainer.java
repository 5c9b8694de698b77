package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

/** Stand-in for net.neoforged.neoforge.common.damagesource.DamageContainer: a hit's source and amounts. */
public class DamageContainer {
    private final DamageSource source;
    private final float originalDamage;
    private final float newDamage;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }
}
