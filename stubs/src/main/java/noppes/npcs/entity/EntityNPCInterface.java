package noppes.npcs.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import noppes.npcs.EventHooks;
import noppes.npcs.api.entity.ICustomNpc;
import noppes.npcs.api.event.NpcEvent;
import noppes.npcs.api.wrapper.NPCWrapper;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.data.DataAI;
import noppes.npcs.entity.data.DataAdvanced;
import noppes.npcs.entity.data.DataDisplay;
import noppes.npcs.entity.data.DataScript;

/** Stand-in for noppes.npcs.entity.EntityNPCInterface: only what quabetia calls. */
public abstract class EntityNPCInterface extends PathfinderMob {
    /** Melee damage and ticks between hits (CustomNPCs' defaults), and melee reach in blocks. */
    public static final float MELEE_STRENGTH = 5F;
    public static final int MELEE_SPEED = 20;
    public static final double MELEE_RANGE = 2D;

    public final DataDisplay display = new DataDisplay();
    public final DataAI ais = new DataAI();
    public final DataAdvanced advanced = new DataAdvanced();
    public final DataScript script = new DataScript(this);
    public final ICustomNpc<?> wrappedNPC = new NPCWrapper<>(this);
    public Faction faction = FactionController.instance.getFirstFaction();
    public boolean updateClient;
    public ResourceLocation textureLocation;
    private int attackTick;

    protected EntityNPCInterface(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        textureLocation = ResourceLocation.tryParse(display.getSkinTexture());
    }

    public Component getName() {
        return Component.literal(display.getName());
    }

    /** The NPC's faction as the faction list has it now (the first faction if its own is gone). */
    public Faction getFaction() {
        Faction current = faction == null ? null : FactionController.instance.getFaction(faction.id);
        if (current == null) current = FactionController.instance.getFirstFaction();
        return current == null ? new Faction() : current;
    }

    public void setFaction(int id) {
        Faction chosen = FactionController.instance.getFaction(id);
        if (chosen != null) faction = chosen;
    }

    public boolean isKilled() {
        return isRemoved() || !isAlive();
    }

    /** The NPC's owner (a follower's or companion's player); NPCs without such a role have none. */
    public LivingEntity getOwner() {
        return null;
    }

    /** Line of sight: the world is flat and open, so only distance (128 blocks) and the level limit it. */
    public boolean canNpcSee(Entity entity) {
        return entity.level() == level() && distanceToSqr(entity) <= 128 * 128;
    }

    /** Makes the entity the NPC's attack target, unless it is attacking already or the entity is itself or its owner. */
    public void onAttack(LivingEntity entity) {
        if (entity == null || entity == this || entity == getOwner() || isKilled()) return;
        if (getTarget() != null && getTarget().isAlive()) return;
        setTarget(entity);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker) onAttack(attacker);
        return hurt;
    }

    /** A melee hit: the NPC's "meleeAttack" scripts may change the damage or cancel it. */
    @Override
    public boolean doHurtTarget(Entity entity) {
        if (!(entity instanceof LivingEntity target)) return false;
        NpcEvent.MeleeAttackEvent event = new NpcEvent.MeleeAttackEvent(wrappedNPC, target, MELEE_STRENGTH);
        if (EventHooks.onNPCAttacksMelee(this, event)) return false;
        return target.hurt(level().damageSources().mobAttack(this), event.damage);
    }

    /** Mixin target. Launches a projectile at the point (accuracy 0..100; indirect: lobbed) into the level. */
    public EntityProjectile shoot(double x, double y, double z, int accuracy, ItemStack stack, boolean indirect) {
        EntityProjectile projectile = new EntityProjectile(level(), this, stack.copy());
        double dx = x - getX();
        double dy = y - projectile.getY();
        double dz = z - getZ();
        if (indirect) dy += Math.sqrt(dx * dx + dz * dz) * 0.2;
        projectile.shoot(dx, dy, dz, 1.5F, 20F - accuracy / 5F);
        level().addFreshEntity(projectile);
        return projectile;
    }

    /** Mixin target: holds the body (no early return: mixins add to its end). */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && !isKilled()) meleeStep();
    }

    /** Forgets a dead target; hits a target in reach every MELEE_SPEED ticks. */
    private void meleeStep() {
        LivingEntity target = getTarget();
        if (target != null && (!target.isAlive() || target.level() != level())) setTarget(null);
        if (attackTick > 0) attackTick--;
        target = getTarget();
        if (target != null && attackTick == 0 && distanceToSqr(target) <= MELEE_RANGE * MELEE_RANGE) {
            attackTick = MELEE_SPEED;
            doHurtTarget(target);
        }
    }

    /** Mixin target: the NPC's data as the client copy needs it. */
    public CompoundTag writeSpawnData() {
        CompoundTag compound = new CompoundTag();
        writeNpcData(compound);
        return compound;
    }

    /** Mixin target. */
    public void readSpawnData(CompoundTag compound) {
        readNpcData(compound);
    }

    /** Mixin target: the NPC's data (display, faction, AI, advanced, scripts). */
    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        writeNpcData(compound);
        script.writeToNBT(compound);
    }

    /** Mixin target. */
    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        readNpcData(compound);
        script.readFromNBT(compound);
    }

    protected void writeNpcData(CompoundTag compound) {
        display.save(compound);
        compound.putInt("FactionID", getFaction().id);
        ais.save(compound);
        advanced.save(compound);
    }

    protected void readNpcData(CompoundTag compound) {
        display.load(compound);
        textureLocation = ResourceLocation.tryParse(display.getSkinTexture());
        if (compound.contains("FactionID")) setFaction(compound.getInt("FactionID"));
        ais.load(compound);
        advanced.load(compound);
    }
}
