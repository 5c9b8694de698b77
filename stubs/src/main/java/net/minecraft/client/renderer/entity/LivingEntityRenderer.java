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
    /** OverlayTexture.NO_OVERLAY. */
    protected static final int NO_OVERLAY = 10 << 16;
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return model;
    }

    /** Turns the stack to the body yaw, into model space (y down, 1/16 block a unit), poses and draws the model,
     * then its layers. Limbs do not swing in the stand-in. */
    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        stack.pushPose();
        float bodyYaw = lerpDegrees(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = wrapDegrees(lerpDegrees(partialTick, entity.f_20886_, entity.f_20885_) - bodyYaw);
        float pitch = entity.getXRot();
        float age = entity.level().getGameTime() + partialTick;
        stack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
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

    private static float lerpDegrees(float delta, float from, float to) {
        return from + delta * wrapDegrees(to - from);
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}
