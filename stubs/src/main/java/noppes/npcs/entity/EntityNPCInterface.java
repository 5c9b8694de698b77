/*
 * Keeps only the display, the faction, two AI flags and the worn and held items of a CustomNPCs
 * NPC, and fights with fixed damage and reach in place of CustomNPCs' stats and AI tasks.
 */
package noppes.npcs.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import noppes.npcs.EventHooks;
import noppes.npcs.api.entity.ICustomNpc;
import noppes.npcs.api.event.NpcEvent;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.data.DataAI;
import noppes.npcs.entity.data.DataAdvanced;
import noppes.npcs.entity.data.DataDisplay;
import noppes.npcs.entity.data.DataScript;

/** Stand-in for noppes.npcs.entity.EntityNPCInterface: only what quabetia calls. */
public abstract class EntityNPCInterface extends PathfinderMob {
    public final DataDisplay display = new DataDisplay();
    public final DataAI ais = new DataAI();
    public final DataAdvanced advanced = new DataAdvanced();
    public final DataScript script = new DataScript(this);
    public final ICustomNpc<EntityNPCInterface> wrappedNPC = () -> this;
    public Faction faction = FactionController.instance.factions.values().stream().findFirst().orElse(new Faction());
    public boolean updateClient;
    public ResourceLocation textureLocation = ResourceLocation.parse(display.getSkinTexture());
    private int attackTick;

    protected EntityNPCInterface(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public Component getName() {
        return Component.literal(display.getName());
    }

    public Faction getFaction() {
        return FactionController.instance.factions.getOrDefault(faction.id, faction);
    }

    public void setFaction(int id) {
        faction = FactionController.instance.factions.getOrDefault(id, faction);
    }

    public boolean isKilled() {
        return !isAlive();
    }

    // followers' and companions' owner; these NPCs have no such role
    public LivingEntity getOwner() {
        return null;
    }

    // the flat world has nothing in the way: seen within 128 blocks
    public boolean canNpcSee(Entity entity) {
        return distanceToSqr(entity) <= 128 * 128;
    }

    public void onAttack(LivingEntity entity) {
        if (entity != this && entity != getOwner() && (getTarget() == null || !getTarget().isAlive())) setTarget(entity);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker) onAttack(attacker);
        return hurt;
    }

    // melee damage 5 (CustomNPCs' default); "meleeAttack" scripts may change it or cancel the hit
    @Override
    public boolean doHurtTarget(Entity entity) {
        NpcEvent.MeleeAttackEvent event = new NpcEvent.MeleeAttackEvent(wrappedNPC, (LivingEntity) entity, 5F);
        return !EventHooks.onNPCAttacksMelee(this, event) && entity.hurt(level().damageSources().mobAttack(this), event.damage);
    }

    /**
     * Accuracy and the stack are ignored and the projectile always flies straight at speed 1.5,
     * while CustomNPCs builds the projectile from the item and spreads its aim by accuracy.
     */
    public EntityProjectile shoot(double x, double y, double z, int accuracy, ItemStack stack, boolean indirect) {
        EntityProjectile projectile = new EntityProjectile(level(), this);
        double dx = x - getX(), dz = z - getZ(), dy = y - projectile.getY() + (indirect ? Math.sqrt(dx * dx + dz * dz) * 0.2 : 0);
        double speed = 1.5 / Math.sqrt(dx * dx + dy * dy + dz * dz);
        projectile.setDeltaMovement(dx * speed, dy * speed, dz * speed);
        level().addFreshEntity(projectile);
        return projectile;
    }

    // (no early return: mixins add to its end) a target in reach (2 blocks) is hit every 20 ticks
    @Override
    public void tick() {
        super.tick();
        if (attackTick > 0) attackTick--;
        LivingEntity target = getTarget();
        if (target != null && !target.isAlive()) setTarget(null);
        else if (target != null && !level().isClientSide && isAlive() && attackTick == 0 && distanceToSqr(target) <= 4) {
            attackTick = 20;
            doHurtTarget(target);
        }
    }

    public CompoundTag writeSpawnData() {
        CompoundTag compound = new CompoundTag();
        writeNpcData(compound);
        return compound;
    }

    public void readSpawnData(CompoundTag compound) {
        readNpcData(compound);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        writeNpcData(compound);
        script.writeToNBT(compound);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        readNpcData(compound);
        script.readFromNBT(compound);
    }

    protected void writeNpcData(CompoundTag compound) {
        display.save(compound);
        compound.putInt("FactionID", getFaction().id);
        compound.putBoolean("DirectLOS", ais.directLOS);
        compound.putBoolean("DefendFaction", advanced.defendFaction);
        writeItems(compound, "Armor", ARMOR);
        writeItems(compound, "Weapons", WEAPONS);
    }

    protected void readNpcData(CompoundTag compound) {
        display.load(compound);
        textureLocation = ResourceLocation.parse(display.getSkinTexture());
        setFaction(compound.getInt("FactionID"));
        ais.directLOS = compound.getBoolean("DirectLOS");
        advanced.defendFaction = compound.getBoolean("DefendFaction");
        readItems(compound, "Armor", ARMOR);
        readItems(compound, "Weapons", WEAPONS);
    }

    // CustomNPCs' inventory maps, saved and sent in the spawn data: Armor 0-3 head to feet, Weapons 0 main, 2 off hand
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET}, WEAPONS = {EquipmentSlot.MAINHAND, null, EquipmentSlot.OFFHAND};

    private void writeItems(CompoundTag compound, String key, EquipmentSlot[] slots) {
        ListTag list = new ListTag();
        for (int i = 0; i < slots.length; i++) {
            // Slot 1, which holds the projectile item in CustomNPCs' weapons map, is never written
            // here.
            if (slots[i] == null || getItemBySlot(slots[i]).isEmpty()) continue;
            CompoundTag item = new CompoundTag();
            item.putInt("Slot", i);
            item.putString("id", getItemBySlot(slots[i]).getItem().id);
            // Only the item id and a count of 1 are kept, where CustomNPCs saves the whole stack
            // with its count and data.
            item.putInt("count", 1);
            list.add(item);
        }
        compound.put(key, list);
    }

    private void readItems(CompoundTag compound, String key, EquipmentSlot[] slots) {
        for (EquipmentSlot slot : slots) if (slot != null) setItemSlot(slot, ItemStack.EMPTY);
        ListTag list = compound.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) setItemSlot(slots[list.getCompound(i).getInt("Slot")],
                new ItemStack(Items.byId(list.getCompound(i).getString("id"))));
    }
}
