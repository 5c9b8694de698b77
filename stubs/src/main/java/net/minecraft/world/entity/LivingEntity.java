/*
 * Health starts at a fixed 20 with no attributes, and equipment is a plain array indexed by slot
 * ordinal, every slot empty at first.
 */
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
    // body/head yaw under both names (f_20884_/f_20886_: last tick's); renderers read the SRG names, which the mod
    // writes; setters write both, and a tick carries a name written alone into the other (Mojang name first)
    public float yBodyRot, yHeadRot, f_20883_, f_20884_, f_20885_, f_20886_;
    private float syncedBodyRot, syncedHeadRot;
    public int deathTime;
    private float health = 20F;
    private final ItemStack[] equipment = new ItemStack[EquipmentSlot.values().length];

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        Arrays.fill(equipment, ItemStack.EMPTY);
    }

    public float getHealth() { return health; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // No armor, invulnerability frames or earlier damage events: the amount comes straight off
        // health and only LivingDamageEvent.Post is posted.
        if (level().isClientSide || health <= 0 || amount <= 0) return false;
        health = Math.max(0, health - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, new DamageContainer(source, amount)));
        return true;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment[slot.ordinal()]; }
    public ItemStack m_6844_(EquipmentSlot slot) { return getItemBySlot(slot); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment[slot.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack m_21205_() { return getMainHandItem(); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public HumanoidArm m_5737_() { return getMainArm(); }

    @Override public float getYHeadRot() { return f_20885_; }
    @Override public void setYHeadRot(float rot) { yHeadRot = f_20885_ = syncedHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = f_20883_ = syncedBodyRot = rot; }

    // removed 20 ticks after dying (server)
    @Override
    public void tick() {
        super.tick();
        setYBodyRot(yBodyRot != syncedBodyRot ? yBodyRot : f_20883_);
        setYHeadRot(yHeadRot != syncedHeadRot ? yHeadRot : f_20885_);
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (health <= 0 && ++deathTime >= 20 && !level().isClientSide) remove(RemovalReason.KILLED);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Health", health);
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Health")) health = tag.getFloat("Health");
        deathTime = tag.getShort("DeathTime");
    }
}
