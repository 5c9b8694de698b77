package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Stand-in for net.minecraft.world.level.Level: only what quabetia calls. One flat world, entities by id. */
public abstract class Level {
    public final boolean isClientSide;
    /** isClientSide under its SRG name. */
    public final boolean f_46443_;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
        this.f_46443_ = isClientSide;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Entity m_6815_(int id) {
        return getEntity(id);
    }

    /** Called by Entity.remove: the level forgets the entity at once. */
    public void entityRemoved(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    /** Every entity of the level (a copy: safe to add or remove while going through it). */
    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /** Adds the entity (kept by its id) to this level. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    public List<? extends Player> players() {
        List<Player> result = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player) result.add(player);
        return result;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long m_46467_() {
        return getGameTime();
    }

    /** Console only: the game time restored from the world folder (as level.dat does). */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    /** Ticks every entity (in the order added; one removed meanwhile is skipped). */
    protected void tickEntities() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
    }
}
