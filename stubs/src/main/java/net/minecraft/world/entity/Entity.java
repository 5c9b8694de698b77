/*
 * Keeps position, motion, rotation and removal state in plain fields, with each m_ method
 * delegating to its named twin; the bounding box is rebuilt from the type's width and height on
 * every setPos, and remove tells the level directly.
 */
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in for net.minecraft.world.entity.Entity: only what quabetia calls. */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public Level level() { return level; }
    public Level m_9236_() { return level(); }
    public void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public int getId() { return id; }
    public int m_19879_() { return getId(); }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public UUID m_20148_() { return getUUID(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public EntityType<?> m_6095_() { return getType(); }

    public Component getName() {
        ResourceLocation key = EntityType.getKey(type);
        return Component.translatable("entity." + key.getNamespace() + "." + key.getPath());
    }

    public double getX() { return position.x; }
    public double m_20185_() { return getX(); }
    public double getY() { return position.y; }
    public double m_20186_() { return getY(); }
    public double getZ() { return position.z; }
    public double m_20189_() { return getZ(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = type.width / 2F;
        bb = new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public AABB getBoundingBox() { return bb; }
    public float getBbHeight() { return type.height; }
    public float m_20206_() { return getBbHeight(); }
    public Vec3 getEyePosition() { return position.add(0, type.height * 0.85, 0); }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getYRot() { return yRot; }
    public float m_146908_() { return getYRot(); }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void m_146922_(float yRot) { setYRot(yRot); }
    public float getXRot() { return xRot; }
    public float m_146909_() { return getXRot(); }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void m_146926_(float xRot) { setXRot(xRot); }
    public float getYHeadRot() { return 0; }
    public void setYHeadRot(float yHeadRot) { }
    public void setYBodyRot(float yBodyRot) { }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public Vec3 m_20184_() { return getDeltaMovement(); }
    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public boolean m_20096_() { return onGround(); }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean m_20142_() { return false; }

    public double distanceToSqr(Entity other) {
        double dx = getX() - other.getX(), dy = getY() - other.getY(), dz = getZ() - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return distanceToSqr(other); }

    public boolean isRemoved() { return removalReason != null; }
    public boolean m_213877_() { return isRemoved(); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean m_6084_() { return isAlive(); }

    // the level forgets a removed entity at once
    public void remove(RemovalReason reason) {
        removalReason = reason;
        if (level != null) level.entityRemoved(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Does nothing in this stub, whereas the real entity's tick runs its base tick (fire, air,
     * portals).
     */
    public void tick() { }
    public void m_8119_() { tick(); }

    public boolean save(CompoundTag tag) {
        if (isRemoved()) return false;
        tag.putString("id", type.id);
        saveWithoutId(tag);
        return true;
    }

    /**
     * Writes only Pos, Motion, Rotation, OnGround and UUID, plus subclass data; the real entity
     * also saves keys such as Air, Fire and FallDistance.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag(), motion = new ListTag(), rotation = new ListTag();
        for (double d : new double[] {getX(), getY(), getZ()}) pos.add(DoubleTag.valueOf(d));
        for (double d : new double[] {deltaMovement.x, deltaMovement.y, deltaMovement.z}) motion.add(DoubleTag.valueOf(d));
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Pos", pos);
        tag.put("Motion", motion);
        tag.put("Rotation", rotation);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE), motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // A list without three entries leaves the position as it was, and motion is not clamped at
        // 10 as the real load does.
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (rotation.size() == 2) {
            yRot = rotation.getFloat(0);
            xRot = rotation.getFloat(1);
            setYHeadRot(yRot);
            setYBodyRot(yRot);
        }
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { addAdditionalSaveData(tag); }
    protected void readAdditionalSaveData(CompoundTag tag) { }
    protected void m_7378_(CompoundTag tag) { readAdditionalSaveData(tag); }

    public enum RemovalReason { KILLED, DISCARDED }
}
