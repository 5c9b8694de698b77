/*
 * Unlike Minecraft's ItemInHandLayer, this stub never scales the pose to half size when the parent
 * model is young, so held items on young entities are placed as on adults.
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

/** Stand-in for net.minecraft.client.renderer.entity.layers.ItemInHandLayer: only what quabetia calls. */
public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void render(PoseStack stack, MultiBufferSource buffers, int light, T entity, float swing, float amount,
                       float partialTick, float age, float headYaw, float headPitch) {
        boolean right = entity.getMainArm() == HumanoidArm.RIGHT;
        ItemStack main = entity.getItemBySlot(EquipmentSlot.MAINHAND);
        ItemStack off = entity.getItemBySlot(EquipmentSlot.OFFHAND);
        renderArmWithItem(entity, right ? main : off, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HumanoidArm.RIGHT,
                stack, buffers, light);
        renderArmWithItem(entity, right ? off : main, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HumanoidArm.LEFT,
                stack, buffers, light);
    }

    protected void renderArmWithItem(LivingEntity entity, ItemStack item, ItemDisplayContext context, HumanoidArm arm,
                                     PoseStack stack, MultiBufferSource buffers, int light) {
        if (item.isEmpty()) return;
        stack.pushPose();
        getParentModel().translateToHand(arm, stack);
        stack.mulPose(new Quaternionf().rotationX((float) Math.toRadians(-90)).rotateY((float) Math.PI));
        boolean left = arm == HumanoidArm.LEFT;
        stack.translate((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        itemInHandRenderer.renderItem(entity, item, context, left, stack, buffers, light);
        stack.popPose();
    }
}
