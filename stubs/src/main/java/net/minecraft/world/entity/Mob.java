/*
 * Adds a target and a left-handed flag that is only set from saved data.
 */
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** Stand-in for net.minecraft.world.entity.Mob: only what quabetia calls. */
public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean leftHanded;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public boolean m_21526_() { return leftHanded; }
    @Override public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    // 2: the attack damage attribute's default
    public boolean doHurtTarget(Entity target) {
        return target.hurt(level().damageSources().mobAttack(this), 2F);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("LeftHanded", leftHanded);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        leftHanded = tag.getBoolean("LeftHanded");
    }
}
