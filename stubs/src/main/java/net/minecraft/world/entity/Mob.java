package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for net.minecraft.world.entity.Mob: only what quabetia calls. */
public abstract class Mob extends LivingEntity {
    private static final EquipmentSlot[] HANDS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD};

    private LivingEntity target;
    private boolean leftHanded;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isLeftHanded() {
        return leftHanded;
    }

    public boolean m_21526_() {
        return isLeftHanded();
    }

    @Override
    public HumanoidArm getMainArm() {
        return isLeftHanded() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    /** A melee hit: the target is hurt by the attack damage (2, the attribute's default) from this mob. */
    public boolean doHurtTarget(Entity target) {
        return target.hurt(level().damageSources().mobAttack(this), 2F);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("LeftHanded", leftHanded);
        tag.put("HandItems", items(HANDS));
        tag.put("ArmorItems", items(ARMOR));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        leftHanded = tag.getBoolean("LeftHanded");
        readItems(tag.getList("HandItems", Tag.TAG_COMPOUND), HANDS);
        readItems(tag.getList("ArmorItems", Tag.TAG_COMPOUND), ARMOR);
    }

    private ListTag items(EquipmentSlot[] slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot slot : slots) list.add(getItemBySlot(slot).saveOptional(registryAccess()));
        return list;
    }

    private void readItems(ListTag list, EquipmentSlot[] slots) {
        for (int i = 0; i < slots.length && i < list.size(); i++) {
            setItemSlot(slots[i], ItemStack.parseOptional(registryAccess(), list.getCompound(i)));
        }
    }
}
