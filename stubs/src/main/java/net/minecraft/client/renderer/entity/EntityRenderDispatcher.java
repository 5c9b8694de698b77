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

import top.quabetia.stubs.render.RenderRecord;

/** Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher: only what quabetia calls. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** getRenderer: one renderer an entity type (custom NPCs: a player model, slim for the Alex type); null for
     * entities the stand-in does not draw. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (!(entity instanceof EntityCustomNpc)) {
            return null;
        }
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(), type ->
                new RenderCustomNpc<EntityCustomNpc, PlayerModel<EntityCustomNpc>>(
                        new PlayerModel<>(PlayerModel.createMesh(0.0F, type == CustomEntities.entityNpcAlex),
                                type == CustomEntities.entityNpcAlex)));
    }

    /** Draws the entity at (x, y, z) from the stack's origin; its parts are recorded as "Type#id". */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack stack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) {
            return;
        }
        String previous = RenderRecord.entity(entity.getClass().getSimpleName() + "#" + entity.getId());
        stack.pushPose();
        try {
            stack.translate((float) x, (float) y, (float) z);
            renderer.render(entity, yaw, partialTick, stack, buffers, light);
        } finally {
            stack.popPose();
            RenderRecord.entity(previous);
        }
    }
}
