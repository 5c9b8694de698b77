/*
 * Holds entities in insertion order keyed by id, with no chunks or positions indexed;
 * addFreshEntity always returns true and replaces any entity already under that id.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** Stand-in for net.minecraft.world.level.Level: only what quabetia calls. */
public abstract class Level {
    public final boolean isClientSide;
    public final boolean f_46443_;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
        this.f_46443_ = isClientSide;
    }

    public Entity getEntity(int id) { return entities.get(id); }
    public Entity m_6815_(int id) { return getEntity(id); }
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }
    public void entityRemoved(Entity entity) { entities.remove(entity.getId(), entity); }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> result = new ArrayList<>();
        for (Entity e : entities.values()) if (type.isInstance(e) && e.getBoundingBox().intersects(area)) result.add(type.cast(e));
        return result;
    }

    public long getGameTime() { return gameTime; }
    public long m_46467_() { return getGameTime(); }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    public DamageSources damageSources() { return damageSources; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) if (!e.isRemoved()) e.tick();
    }
}
