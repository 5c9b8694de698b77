package noppes.npcs.client.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for noppes.npcs.client.layer.LayerHeadwear: only what quabetia calls. */
public class LayerHeadwear<T extends LivingEntity, M extends HumanoidModel<T>> extends LayerInterface<T, M> {
    // the skin's hat layer as a shell on the head, named "headwear" (the key under a root)
    private final ModelPart headwear = new ModelPart(List.of(), Map.of("headwear", new ModelPart(
            List.of(new ModelPart.Cube(32, 0, -4, -8, -4, 8, 8, 8, 0.6F, false, 64, 64)), Map.of())))
            .getChild("headwear");

    public LayerHeadwear(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack stack, MultiBufferSource buffers, int light, float swing, float amount,
                       float partialTick, float age, float headYaw, float headPitch) {
        // The hat layer is drawn as a single slightly inflated box, while CustomNPCs builds it as
        // a solid 3D model from the skin's pixels.
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(npc.textureLocation));
        base.f_102808_.translateAndRotate(stack);
        headwear.m_104306_(stack, out, light, LivingEntityRenderer.NO_OVERLAY, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
