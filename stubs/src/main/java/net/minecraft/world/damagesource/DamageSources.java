package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Stand-in for net.minecraft.world.damagesource.DamageSources: only what quabetia calls. */
public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(player, player); }
}
