package noppes.npcs.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.CustomEntities;

/** Stand-in for noppes.npcs.entity.EntityProjectile: only what quabetia calls. */
public class EntityProjectile extends Entity {
    public ItemStack item = ItemStack.EMPTY;
    public LivingEntity thrower;
    public float damage = 5F;
    public boolean gravity = true;
    private int ticksInAir;

    public EntityProjectile(EntityType<? extends EntityProjectile> type, Level level) {
        super(type, level);
    }

    /** A projectile leaving the thrower's eyes. */
    public EntityProjectile(Level level, LivingEntity thrower, ItemStack item) {
        this(CustomEntities.entityProjectile, level);
        this.thrower = thrower;
        this.item = item;
        Vec3 eyes = thrower.getEyePosition();
        setPos(eyes.x, eyes.y - 0.1, eyes.z);
    }

    /** Flies along the direction at the speed (blocks a tick); the inaccuracy is not applied (no randomness). */
    public void shoot(double x, double y, double z, float speed, float inaccuracy) {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length < 1.0E-7) return;
        setDeltaMovement(x / length * speed, y / length * speed, z / length * speed);
        setYRot((float) Math.toDegrees(Math.atan2(x, z)));
        setXRot((float) Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z))));
    }

    /** On the server: flies (with gravity and drag), hurts the first living entity it touches, ends on the ground. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && !isRemoved()) fly();
    }

    private void fly() {
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        setDeltaMovement(motion.x * 0.99, motion.y * 0.99 - (gravity ? 0.03 : 0), motion.z * 0.99);
        for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox())) {
            if (hit != thrower && hit.isAlive()) {
                hit.hurt(new DamageSource(this, thrower), damage);
                discard();
                return;
            }
        }
        if (getY() <= 0 || ++ticksInAir > 200) discard();
    }
}
