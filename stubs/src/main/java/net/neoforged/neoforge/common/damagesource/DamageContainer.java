/*
 * No setter: getNewDamage always returns the given damage.
 */
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

/** Stand-in for net.neoforged.neoforge.common.damagesource.DamageContainer: a hit's source and damage. */
public class DamageContainer {
    private final DamageSource source;
    private final float damage;

    public DamageContainer(DamageSource source, float damage) {
        this.source = source;
        this.damage = damage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getNewDamage() {
        return damage;
    }
}
