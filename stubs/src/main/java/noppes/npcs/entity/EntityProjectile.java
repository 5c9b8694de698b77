package noppes.npcs.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.CustomEntities;

/** Stand-in for noppes.npcs.entity.EntityProjectile: only what quabetia calls. */
public class EntityProjectile extends Entity {
    private LivingEntity thrower;
    private int age;

    public EntityProjectile(EntityType<? extends EntityProjectile> type, Level level) {
        super(type, level);
    }

    public EntityProjectile(Level level, LivingEntity thrower) {
        this(CustomEntities.entityProjectile, level);
        this.thrower = thrower;
        Vec3 eyes = thrower.getEyePosition();
        setPos(eyes.x, eyes.y - 0.1, eyes.z);
    }

    // on the server: flies with gravity, hurts (5) the first living entity it touches, ends on the ground
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        setDeltaMovement(motion.x * 0.99, motion.y * 0.99 - 0.03, motion.z * 0.99);
        for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox())) {
            // Damage is fixed here; the real projectile carries its own damage, speed and effects,
            // set by the NPC that fires it.
            if (hit != thrower && hit.hurt(new DamageSource(this, thrower), 5F)) {
                discard();
                return;
            }
        }
        if (getY() <= 0 || ++age > 200) discard();
    }
}
