package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for net.minecraft.client.model.HumanoidModel: only what quabetia calls. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel {
    /** head, hat, body, rightArm, leftArm, rightLeg, leftLeg. */
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.getChild("head");
        f_102809_ = root.getChild("hat");
        f_102810_ = root.getChild("body");
        f_102811_ = root.getChild("right_arm");
        f_102812_ = root.getChild("left_arm");
        f_102813_ = root.getChild("right_leg");
        f_102814_ = root.getChild("left_leg");
    }

    /** The humanoid parts (64 x 32 texture), every cube grown by {@code grow}: the armor models' mesh. */
    public static ModelPart createMesh(float grow) {
        return new ModelPart(List.of(), humanoidParts(grow, 32));
    }

    protected static Map<String, ModelPart> humanoidParts(float grow, int texHeight) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, 0, new ModelPart.Cube(0, 0, -4, -8, -4, 8, 8, 8, grow, false, 64, texHeight)));
        parts.put("hat", part(0, 0, 0,
                new ModelPart.Cube(32, 0, -4, -8, -4, 8, 8, 8, grow + 0.5F, false, 64, texHeight)));
        parts.put("body", part(0, 0, 0, new ModelPart.Cube(16, 16, -4, 0, -2, 8, 12, 4, grow, false, 64, texHeight)));
        parts.put("right_arm", part(-5, 2, 0,
                new ModelPart.Cube(40, 16, -3, -2, -2, 4, 12, 4, grow, false, 64, texHeight)));
        parts.put("left_arm", part(5, 2, 0,
                new ModelPart.Cube(40, 16, -1, -2, -2, 4, 12, 4, grow, true, 64, texHeight)));
        parts.put("right_leg", part(-1.9F, 12, 0,
                new ModelPart.Cube(0, 16, -2, 0, -2, 4, 12, 4, grow, false, 64, texHeight)));
        parts.put("left_leg", part(1.9F, 12, 0,
                new ModelPart.Cube(0, 16, -2, 0, -2, 4, 12, 4, grow, true, 64, texHeight)));
        return parts;
    }

    protected static ModelPart part(float x, float y, float z, ModelPart.Cube cube) {
        ModelPart part = new ModelPart(List.of(cube), Map.of());
        part.f_104200_ = x;
        part.f_104201_ = y;
        part.f_104202_ = z;
        return part;
    }

    /** The parts drawn, in order. */
    protected List<ModelPart> parts() {
        return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    @Override
    public void setupAnim(T entity, float swing, float amount, float age, float headYaw, float headPitch) {
        f_102808_.f_104204_ = headYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_102810_.f_104204_ = 0.0F;
        f_102811_.f_104203_ = (float) Math.cos(swing * 0.6662F + (float) Math.PI) * amount;
        f_102812_.f_104203_ = (float) Math.cos(swing * 0.6662F) * amount;
        f_102811_.f_104205_ = 0.0F;
        f_102812_.f_104205_ = 0.0F;
        f_102813_.f_104203_ = (float) Math.cos(swing * 0.6662F) * 1.4F * amount;
        f_102814_.f_104203_ = (float) Math.cos(swing * 0.6662F + (float) Math.PI) * 1.4F * amount;
        f_102809_.copyFrom(f_102808_);
    }

    @Override
    public void renderToBuffer(PoseStack stack, VertexConsumer out, int light, int overlay, float red, float green,
                               float blue, float alpha) {
        for (ModelPart part : parts()) {
            part.m_104306_(stack, out, light, overlay, red, green, blue, alpha);
        }
    }

    /** copyPropertiesTo: the other model takes this one's pose. */
    public void copyPropertiesTo(HumanoidModel<T> model) {
        model.f_102808_.copyFrom(f_102808_);
        model.f_102809_.copyFrom(f_102809_);
        model.f_102810_.copyFrom(f_102810_);
        model.f_102811_.copyFrom(f_102811_);
        model.f_102812_.copyFrom(f_102812_);
        model.f_102813_.copyFrom(f_102813_);
        model.f_102814_.copyFrom(f_102814_);
    }

    public void setAllVisible(boolean visible) {
        for (ModelPart part : parts()) {
            part.f_104207_ = visible;
        }
    }

    protected ModelPart getArm(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? f_102812_ : f_102811_;
    }

    @Override
    public void m_6002_(HumanoidArm arm, PoseStack stack) {
        getArm(arm).translateAndRotate(stack);
    }
}
