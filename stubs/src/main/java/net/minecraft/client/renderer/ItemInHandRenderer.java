package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import top.quabetia.stubs.render.WorldRender;

/** Stand-in for net.minecraft.client.renderer.ItemInHandRenderer: only what quabetia calls. */
public class ItemInHandRenderer {
    /** The item is one flat quad, recorded as "item NAME CONTEXT". */
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean left,
                           PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) return;
        String name = stack.getItem().toString();
        // Unlike Minecraft, which renders the item's model and uses the entity and hand arguments,
        // this stub ignores entity and left and draws one flat textured quad, which it also
        // records through WorldRender.
        WorldRender.drawn("item " + name + " " + context.name().toLowerCase(Locale.ROOT), pose.last().pose());
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(
                ResourceLocation.withDefaultNamespace("textures/item/" + name + ".png")));
        for (float[] p : new float[][]{{-0.25F, -0.25F}, {0.25F, -0.25F}, {0.25F, 0.25F}, {-0.25F, 0.25F}}) {
            out.m_252986_(pose.last().pose(), p[0], p[1], 0.0F).m_6122_(255, 255, 255, 255)
                    .m_7421_(p[0] + 0.25F, p[1] + 0.25F).m_7120_(light & 0xFFFF, light >> 16)
                    .m_5601_(0, 0, 1).m_5752_();
        }
    }

    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean left,
                          PoseStack pose, MultiBufferSource buffers, int light) {
        renderItem(entity, stack, context, left, pose, buffers, light);
    }
}
