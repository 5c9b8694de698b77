package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.quabetia.stubs.render.WorldRender;

/** Stand-in for net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer: only what quabetia calls. */
public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    private final A innerModel, outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void render(PoseStack stack, MultiBufferSource buffers, int light, T entity, float swing, float amount,
                       float partialTick, float age, float headYaw, float headPitch) {
        renderArmorPiece(stack, buffers, entity, EquipmentSlot.CHEST, light, outerModel);
        renderArmorPiece(stack, buffers, entity, EquipmentSlot.LEGS, light, innerModel);
        renderArmorPiece(stack, buffers, entity, EquipmentSlot.FEET, light, outerModel);
        renderArmorPiece(stack, buffers, entity, EquipmentSlot.HEAD, light, outerModel);
    }

    // any item in an armor slot is worn as armor; its parts are recorded as "armor.SLOT/part"
    private void renderArmorPiece(PoseStack stack, MultiBufferSource buffers, T entity, EquipmentSlot slot, int light,
                                  A model) {
        ItemStack item = entity.getItemBySlot(slot);
        if (item.isEmpty()) return;
        getParentModel().copyPropertiesTo(model);
        model.f_102808_.f_104207_ = model.f_102809_.f_104207_ = slot == EquipmentSlot.HEAD;
        model.f_102810_.f_104207_ = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
        model.f_102811_.f_104207_ = model.f_102812_.f_104207_ = slot == EquipmentSlot.CHEST;
        model.f_102813_.f_104207_ = model.f_102814_.f_104207_ = slot == EquipmentSlot.LEGS
                || slot == EquipmentSlot.FEET;
        // Dye colour, armor trims and enchantment glint are not drawn here, unlike Minecraft's
        // armor layer.
        Model armor = getArmorModelHook(entity, item, slot, model);
        ResourceLocation texture = getArmorResource(entity, item, slot, null);
        String layer = WorldRender.layer("armor." + slot.name().toLowerCase(Locale.ROOT) + "/");
        armor.renderToBuffer(stack, buffers.getBuffer(RenderType.armorCutoutNoCull(texture)), light,
                LivingEntityRenderer.NO_OVERLAY, 1.0F, 1.0F, 1.0F, 1.0F);
        WorldRender.layer(layer);
    }

    protected Model getArmorModelHook(T entity, ItemStack item, EquipmentSlot slot, A model) {
        // Returns the given model unchanged, unlike Forge, which asks the item's client extensions
        // for a replacement.
        return model;
    }

    public ResourceLocation getArmorResource(Entity entity, ItemStack stack, EquipmentSlot slot, String type) {
        // Named after the item's string form rather than its armor material, unlike Forge, which
        // reads the material's name and namespace.
        return ResourceLocation.withDefaultNamespace("textures/models/armor/" + stack.getItem() + "_layer_"
                + (slot == EquipmentSlot.LEGS ? 2 : 1) + (type == null ? "" : "_" + type) + ".png");
    }
}
