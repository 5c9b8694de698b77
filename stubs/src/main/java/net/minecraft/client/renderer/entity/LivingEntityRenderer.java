package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/** Stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer: only what quabetia calls. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    public static final int NO_OVERLAY = 10 << 16;
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() { // getModel
        return model;
    }

    /** Faces the body yaw, turns into model space, poses and draws the model, then its layers (limbs do not swing). */
    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        // Body yaw, head yaw and pitch are taken as they stand, with no blend from the last tick
        // by partialTick, unlike Minecraft; hurt tint and death roll are left out too.
        float headYaw = entity.f_20885_ - entity.f_20883_, pitch = entity.getXRot();
        float age = entity.level().getGameTime() + partialTick;
        stack.pushPose();
        stack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - entity.f_20883_)));
        stack.scale(-1.0F, -1.0F, 1.0F);
        stack.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(entity, 0.0F, 0.0F, age, headYaw, pitch);
        model.renderToBuffer(stack, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))),
                light, NO_OVERLAY, 1.0F, 1.0F, 1.0F, 1.0F);
        for (RenderLayer<T, M> layer : layers) {
            layer.render(stack, buffers, light, entity, 0.0F, 0.0F, partialTick, age, headYaw, pitch);
        }
        stack.popPose();
    }
}
