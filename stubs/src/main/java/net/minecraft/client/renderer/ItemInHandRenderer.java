package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

import top.quabetia.stubs.render.RenderRecord;

/** Stand-in for net.minecraft.client.renderer.ItemInHandRenderer: only what quabetia calls. */
public class ItemInHandRenderer {
    /** Draws the item as one flat square quad, and records it ("item NAME CONTEXT") with its pose. */
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean left,
                           PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) {
            return;
        }
        Matrix4f matrix = pose.last().pose();
        RenderRecord.drawn("item " + stack.getItem() + " " + context.name().toLowerCase(java.util.Locale.ROOT), matrix);
        VertexConsumer out = buffers.getBuffer(RenderType.item(stack.getItem().toString()));
        float[][] corners = {{-0.25F, -0.25F}, {0.25F, -0.25F}, {0.25F, 0.25F}, {-0.25F, 0.25F}};
        for (float[] corner : corners) {
            out.m_252986_(matrix, corner[0], corner[1], 0.0F).m_6122_(255, 255, 255, 255)
                    .m_7421_(corner[0] + 0.25F, corner[1] + 0.25F).m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF)
                    .m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        }
    }

    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean left,
                          PoseStack pose, MultiBufferSource buffers, int light) {
        renderItem(entity, stack, context, left, pose, buffers, light);
    }
}
