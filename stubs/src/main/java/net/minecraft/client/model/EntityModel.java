package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** Stand-in for net.minecraft.client.model.EntityModel: only what quabetia calls. */
public abstract class EntityModel<T extends Entity> extends Model {
    public abstract void setupAnim(T entity, float swing, float amount, float age, float headYaw, float headPitch);
}
