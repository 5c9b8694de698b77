/*
 * Types register by their full id string when built; byString matches exactly, so a bare "zombie"
 * finds nothing, unlike the real lookup, which assumes the minecraft namespace.
 */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for net.minecraft.world.entity.EntityType: only what quabetia calls. */
public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new HashMap<>();
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", null, 0.6F, 1.8F);

    final String id;
    private final EntityFactory<T> factory;
    final float width;
    final float height;

    // registers the type for byString; the real one is made by EntityType.Builder
    public EntityType(String id, EntityFactory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        BY_ID.put(id, this);
    }

    public static Optional<EntityType<?>> byString(String id) { return Optional.ofNullable(BY_ID.get(id)); }
    public static ResourceLocation getKey(EntityType<?> type) { return ResourceLocation.parse(type.id); }
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return byString(tag.getString("id")).map(type -> (Entity) type.create(level)).map(entity -> {
            entity.load(tag);
            return entity;
        });
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
