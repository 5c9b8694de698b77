package net.minecraft.world.entity;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** Stand-in for net.minecraft.world.entity.LivingEntity: only what quabetia calls. */
public abstract class LivingEntity extends Entity {
    /**
     * Body yaw and head yaw under both names: yBodyRot/f_20883_, yHeadRot/f_20885_ (and last tick's values
     * f_20884_, f_20886_). The setters write both names; a tick brings a name written alone into the other one
     * (the Mojang name wins if both changed). Readers between ticks (rendering) read the SRG names, which the
     * mod writes for its previews.
     */
    public float yBodyRot;
    public float yHeadRot;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    private float namedBodyRot;
    private float namedHeadRot;
    public int deathTime;
    protected boolean dead;
    private float health;
    private final ItemStack[] equipment = new ItemStack[EquipmentSlot.values().length];

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        Arrays.fill(equipment, ItemStack.EMPTY);
        health = getMaxHealth();
    }

    // Health and damage

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return 20F;
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0;
    }

    /**
     * Server side: lowers health by the amount, posts
     * LivingDamageEvent.Post, and dies at zero health. False on the client, when dead, or for no damage.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying() || amount <= 0) return false;
        setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, new DamageContainer(source, amount)));
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        dead = true;
    }

    // Equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment[slot.ordinal()];
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return getItemBySlot(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment[slot.ordinal()] = stack;
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21205_() {
        return getMainHandItem();
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public HumanoidArm m_5737_() {
        return getMainArm();
    }

    // Rotation

    @Override
    public float getYHeadRot() {
        return f_20885_;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = f_20885_ = namedHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = f_20883_ = namedBodyRot = yBodyRot;
    }

    private void syncRotationNames() {
        setYBodyRot(yBodyRot != namedBodyRot ? yBodyRot : f_20883_);
        setYHeadRot(yHeadRot != namedHeadRot ? yHeadRot : f_20885_);
    }

    // Ticking

    /** The tick: rotations carried to last tick's values, and death (removed 20 ticks after, on the server). */
    @Override
    public void tick() {
        super.tick();
        syncRotationNames();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (isDeadOrDying() && ++deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    // Saving

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Health", getHealth());
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        deathTime = tag.getShort("DeathTime");
    }
}
