package noppes.npcs.client.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.entity.EntityCustomNpc;

/** Stand-in for noppes.npcs.client.layer.LayerInterface: only what quabetia calls. */
public abstract class LayerInterface<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    protected EntityCustomNpc npc;
    protected HumanoidModel<?> base;

    public LayerInterface(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack stack, MultiBufferSource buffers, int light, T entity, float swing, float amount,
                       float partialTick, float age, float headYaw, float headPitch) {
        if (!(entity instanceof EntityCustomNpc custom)) return;
        npc = custom;
        base = getParentModel();
        stack.pushPose();
        render(stack, buffers, light, swing, amount, partialTick, age, headYaw, headPitch);
        stack.popPose();
    }

    public abstract void render(PoseStack stack, MultiBufferSource buffers, int light, float swing, float amount,
                                float partialTick, float age, float headYaw, float headPitch);
}
