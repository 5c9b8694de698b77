/*
 * Bends NPC headwear rendering around the puppet rig. The layer is skipped entirely when a
 * workbench viewport is set and marks the HAT node hidden. Each vertex buffer the layer obtains is
 * wrapped by the viewport's projectBuffer for HAT. The head part's transform is replaced with the
 * rig's HAT matrix when PuppetClient knows that part. Without a viewport, or without a known part,
 * the original calls are used.
 */
package top.quabetia.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import noppes.npcs.client.layer.LayerHeadwear;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.quabetia.puppet.SkeletonDefinition;
import top.quabetia.puppet.client.PuppetClient;
import top.quabetia.puppet.client.PuppetWorkbench;

@Mixin(value = LayerHeadwear.class, remap = false)
public abstract class PuppetHeadwearMixin {
    @Redirect(method = "render", at = @At(value = "INVOKE", remap = true,
                                           target = "Lnet/minecraft/client/renderer/MultiBufferSource;getBuffer(Lnet/minecraft/client/renderer/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;"))
    private VertexConsumer quabetia$project(MultiBufferSource buffers, RenderType type) {
        // The buffer is fetched either way; the wrapping only adds viewport projection on top of
        // it.
        VertexConsumer out = buffers.m_6299_(type);
        PuppetWorkbench viewport = PuppetClient.viewport;
        return viewport == null ? out : viewport.projectBuffer(SkeletonDefinition.HAT, out);
    }

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void quabetia$visibility(PoseStack stack, MultiBufferSource buffers, int light, float swing,
                                      float amount, float partial, float age, float yaw, float pitch,
                                      CallbackInfo ci) {
        if (PuppetClient.viewport != null && PuppetClient.viewport.hidden(SkeletonDefinition.HAT)) {
            ci.cancel();
        }
    }

    @Redirect(method = "render", at = @At(value = "INVOKE", remap = true,
                                           target = "Lnet/minecraft/client/model/geom/ModelPart;translateAndRotate(Lcom/mojang/blaze3d/vertex/PoseStack;)V"))
    private void quabetia$head(ModelPart head, PoseStack stack) {
        // Null means the head part is not tracked by PuppetClient, so the original
        // translate-and-rotate runs instead.
        PuppetClient.Part part = PuppetClient.part(head);
        if (part == null) {
            head.m_104299_(stack);
            return;
        }
        Matrix4f matrix = part.rig().matrix(SkeletonDefinition.HAT);
        // The rig matrix is applied in sixteenth units: points are scaled up by 16, transformed
        // and scaled back down by 0.0625. For example, a translation of 16 in the rig matrix moves
        // the head by one pose-stack unit.
        stack.m_252931_(new Matrix4f().scaling(0.0625F).mul(matrix).scale(16.0F));
        // Normals take the inverse transpose of the matrix's 3x3 part, so lighting stays correct
        // under non-uniform scale. The uniform 0.0625 and 16 scales cancel in that part, which is
        // why only the raw matrix is used.
        stack.m_85850_().m_252943_().mul(new Matrix3f(matrix).invert().transpose());
    }
}
