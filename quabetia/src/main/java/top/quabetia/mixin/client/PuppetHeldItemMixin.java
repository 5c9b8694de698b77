/*
 * Places items held by custom NPCs on the puppet rig and, inside the workbench, routes them
 * through the viewport. The hand redirect replaces the model's hand transform with the rig's
 * MAINHAND or OFFHAND matrix when the NPC is supported and has a rig. For the previewed NPC, it
 * also lets the viewport project attachment controls. The item redirect skips hidden nodes and
 * wraps quad buffers for projection, but only for the preview entity while a viewport is set. Both
 * redirects fall back to the original calls otherwise.
 */
package top.quabetia.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.CustomEntities;
import noppes.npcs.client.renderer.RenderNPCInterface;
import noppes.npcs.entity.EntityCustomNpc;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.quabetia.puppet.PuppetPackets;
import top.quabetia.puppet.SkeletonDefinition;
import top.quabetia.puppet.SkeletonPose;
import top.quabetia.puppet.client.PuppetClient;
import top.quabetia.puppet.client.PuppetWorkbench;

@Mixin(ItemInHandLayer.class)
public abstract class PuppetHeldItemMixin {
    @Redirect(method = "renderArmWithItem", at = @At(value = "INVOKE",
                                                     target = "Lnet/minecraft/client/model/ArmedModel;translateToHand(Lnet/minecraft/world/entity/HumanoidArm;Lcom/mojang/blaze3d/vertex/PoseStack;)V"))
    private void quabetia$hand(ArmedModel model, HumanoidArm arm, PoseStack stack) {
        // The NPC comes from RenderNPCInterface.currentNpc because the redirected call carries
        // only the model, arm and stack.
        if (RenderNPCInterface.currentNpc instanceof EntityCustomNpc npc && PuppetPackets.supported(npc)) {
            SkeletonPose rig = PuppetClient.rig(npc);
            if (rig != null) {
                SkeletonDefinition node =
                        arm == npc.m_5737_() ? SkeletonDefinition.MAINHAND : SkeletonDefinition.OFFHAND;
                // Only the entityNpcAlex type gets a half-pixel sideways shift, -0.5 for the left
                // arm and 0.5 for the right; every other type uses 0.
                float slimOffset = npc.m_6095_() == CustomEntities.entityNpcAlex ?
                        arm == HumanoidArm.LEFT ? -0.5F : 0.5F : 0.0F;
                Matrix4f wrist = rig.matrix(node);
                // Uses the same sixteenth-unit conversion as the headwear head, followed by the
                // inverse-transpose normal update.
                stack.m_252931_(new Matrix4f().scaling(0.0625F).mul(wrist).scale(16.0F));
                stack.m_85850_().m_252943_().mul(new Matrix3f(wrist).invert().transpose());
                if (npc == PuppetClient.preview && PuppetClient.viewport != null &&
                    !PuppetClient.viewport.hidden(node)) {
                    // The controls are projected with the pose after the wrist transform but
                    // before the grip offset below, so they sit at the wrist itself.
                    PuppetClient.viewport.projectAttachmentControls(node, stack.m_85850_().m_252922_());
                }
                // The slim shift is divided by 16 to match pose units (0.5 becomes 0.03125), with
                // -0.625 along y. Returning here skips the model's own hand transform, so it is
                // not applied on top of the rig.
                stack.m_252880_(slimOffset / 16.0F, -0.625F, 0.0F);
                return;
            }
        }
        // Reached when the NPC is not a supported custom NPC or has no rig.
        model.m_6002_(arm, stack);
    }

    @Redirect(method = "renderArmWithItem", at = @At(value = "INVOKE",
                                                     target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private void quabetia$item(ItemInHandRenderer renderer, LivingEntity entity, ItemStack item,
                                ItemDisplayContext context, boolean left, PoseStack stack, MultiBufferSource buffers,
                                int light) {
        // The left flag is turned back into an arm and compared with the entity's main arm. This
        // repeats the node choice made in the hand redirect, so both redirects agree.
        SkeletonDefinition node =
                (left ? HumanoidArm.LEFT : HumanoidArm.RIGHT) == entity.m_5737_() ? SkeletonDefinition.MAINHAND :
                        SkeletonDefinition.OFFHAND;
        // Only the preview entity gets viewport handling; other entities drawn while a workbench
        // is open render normally.
        PuppetWorkbench viewport = entity == PuppetClient.preview ? PuppetClient.viewport : null;
        if (viewport != null) {
            if (viewport.hidden(node)) {
                // A hidden node skips the item render entirely.
                return;
            }
            MultiBufferSource original = buffers;
            // The lambda uses original because buffers is reassigned here, and a reassigned local
            // cannot be captured by a lambda.
            buffers = type -> {
                VertexConsumer out = original.m_6299_(type);
                // Only buffers for quad-mode render types are projected; all others are returned
                // unchanged.
                if (type.m_173186_() != VertexFormat.Mode.QUADS) {
                    return out;
                }
                return viewport.projectBuffer(node, out);
            };
        }
        renderer.m_269530_(entity, item, context, left, stack, buffers, light);
    }
}
