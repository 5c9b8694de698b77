package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Stand-in for net.minecraft.client.renderer.entity.EntityRenderer: only what quabetia calls. */
public abstract class EntityRenderer<T extends Entity> {
    /**
     * Abstract here; Minecraft's base render draws the name tag.
     */
    public abstract void render(T entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers,
                                int light);

    public abstract ResourceLocation getTextureLocation(T entity);
}
