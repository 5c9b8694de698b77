package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

/** Stand-in for net.minecraft.client.renderer.entity.layers.RenderLayer: only what quabetia calls. */
public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> renderer;

    public RenderLayer(RenderLayerParent<T, M> renderer) {
        this.renderer = renderer;
    }

    public M getParentModel() {
        return renderer.m_7200_();
    }

    public abstract void render(PoseStack stack, MultiBufferSource buffers, int light, T entity, float swing,
                                float amount, float partialTick, float age, float headYaw, float headPitch);
}
