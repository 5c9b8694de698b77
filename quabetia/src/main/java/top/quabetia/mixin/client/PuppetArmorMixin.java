/*
 * Exposes details of the armor piece currently being rendered to PuppetClient through static
 * fields. An injection at the head records the slot. The redirect around the armor-model hook
 * records the model when it is humanoid and, only while a workbench viewport is set, the armor
 * texture. An injection at return clears all three. The fields therefore describe a piece only
 * during its renderArmorPiece call.
 */
package top.quabetia.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.quabetia.puppet.client.PuppetClient;

@Mixin(HumanoidArmorLayer.class)
public abstract class PuppetArmorMixin {
    /**
     * Shadowed so that the redirect can still call the real hook.
     */
    @Shadow(remap = false)
    protected abstract Model getArmorModelHook(LivingEntity entity, ItemStack item, EquipmentSlot slot,
                                               HumanoidModel<?> fallback);

    @Inject(method = "renderArmorPiece", at = @At("HEAD"))
    private void quabetia$slot(PoseStack stack, MultiBufferSource buffers, LivingEntity entity, EquipmentSlot slot,
                                int light, HumanoidModel<?> model, CallbackInfo ci) {
        PuppetClient.armorSlot = slot;
    }

    @Inject(method = "renderArmorPiece", at = @At("RETURN"))
    private void quabetia$clear(PoseStack stack, MultiBufferSource buffers, LivingEntity entity, EquipmentSlot slot,
                                 int light, HumanoidModel<?> model, CallbackInfo ci) {
        // Clearing at return stops values from one piece carrying over into the next piece or into
        // other rendering.
        PuppetClient.armorSlot = null;
        PuppetClient.armorModel = null;
        PuppetClient.armorTexture = null;
    }

    @Redirect(method = "renderArmorPiece", at = @At(value = "INVOKE", remap = false,
                                                    target = "Lnet/minecraft/client/renderer/entity/layers/HumanoidArmorLayer;getArmorModelHook(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/EquipmentSlot;Lnet/minecraft/client/model/HumanoidModel;)Lnet/minecraft/client/model/Model;"))
    private Model quabetia$model(HumanoidArmorLayer<?, ?, ?> layer, LivingEntity entity, ItemStack item,
                                  EquipmentSlot slot, HumanoidModel<?> fallback) {
        // The original hook still runs and its result is returned unchanged; the redirect only
        // records it.
        Model model = getArmorModelHook(entity, item, slot, fallback);
        // A model that is not a HumanoidModel is recorded as null.
        PuppetClient.armorModel = model instanceof HumanoidModel<?> humanoid ? humanoid : null;
        if (PuppetClient.viewport != null) {
            // The texture is looked up only while a viewport exists, with null as the last
            // argument. Outside the workbench, armorTexture stays null.
            PuppetClient.armorTexture = layer.getArmorResource(entity, item, slot, null);
        }
        return model;
    }
}
