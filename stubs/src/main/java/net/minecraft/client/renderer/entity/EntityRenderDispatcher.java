package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import noppes.npcs.CustomEntities;
import noppes.npcs.client.renderer.RenderCustomNpc;
import noppes.npcs.entity.EntityCustomNpc;

import top.quabetia.stubs.render.WorldRender;

/** Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher: only what quabetia calls. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** getRenderer: custom NPCs get a player model (slim for the Alex type); other entities are not drawn. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (!(entity instanceof EntityCustomNpc)) return null;
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(), type -> {
            boolean slim = type == CustomEntities.entityNpcAlex;
            return new RenderCustomNpc<>(new PlayerModel<EntityCustomNpc>(PlayerModel.createMesh(0, slim), slim));
        });
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack stack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        String previous = WorldRender.entity(entity.getClass().getSimpleName() + "#" + entity.getId());
        stack.pushPose();
        stack.translate((float) x, (float) y, (float) z);
        // Only the entity itself is drawn here, with no shadow, fire, hitbox or render offset,
        // which Minecraft's dispatcher adds.
        renderer.render(entity, yaw, partialTick, stack, buffers, light);
        stack.popPose();
        WorldRender.entity(previous);
    }
}
