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
    // head, hat, body, rightArm, leftArm, rightLeg, leftLeg
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.getChild("head");
        f_102809_ = root.getChild("hat");
        f_102810_ = root.getChild("body");
        f_102811_ = root.getChild("right_arm");
        f_102812_ = root.getChild("left_arm");
        f_102813_ = root.getChild("right_leg");
        f_102814_ = root.getChild("left_leg");
    }

    /** The armor models' mesh (64 x 32 texture), every cube grown by grow. */
    public static ModelPart createMesh(float grow) {
        return new ModelPart(List.of(), parts(grow, 32));
    }

    protected static Map<String, ModelPart> parts(float grow, int texHeight) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, 0, 0, -4, -8, -4, 8, 8, 8, grow, false, texHeight));
        parts.put("hat", part(32, 0, 0, 0, -4, -8, -4, 8, 8, 8, grow + 0.5F, false, texHeight));
        parts.put("body", part(16, 16, 0, 0, -4, 0, -2, 8, 12, 4, grow, false, texHeight));
        parts.put("right_arm", part(40, 16, -5, 2, -3, -2, -2, 4, 12, 4, grow, false, texHeight));
        parts.put("left_arm", part(40, 16, 5, 2, -1, -2, -2, 4, 12, 4, grow, true, texHeight));
        parts.put("right_leg", part(0, 16, -1.9F, 12, -2, 0, -2, 4, 12, 4, grow, false, texHeight));
        parts.put("left_leg", part(0, 16, 1.9F, 12, -2, 0, -2, 4, 12, 4, grow, true, texHeight));
        return parts;
    }

    /** A part at (px, py) holding one cube. */
    protected static ModelPart part(int u, int v, float px, float py, float x, float y, float z, float width,
                                    float height, float depth, float grow, boolean mirror, int texHeight) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(u, v, x, y, z, width, height, depth, grow, mirror,
                64, texHeight)), Map.of());
        part.f_104200_ = px;
        part.f_104201_ = py;
        return part;
    }

    protected List<ModelPart> parts() {
        return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    @Override
    public void setupAnim(T entity, float swing, float amount, float age, float headYaw, float headPitch) {
        // Only head turn and walking limb swing are set here, and age is unused, unlike Minecraft,
        // which also poses crouching, riding, held items, attack swing and idle arm bob.
        f_102808_.f_104204_ = (float) Math.toRadians(headYaw);
        f_102808_.f_104203_ = (float) Math.toRadians(headPitch);
        f_102811_.f_104203_ = (float) Math.cos(swing * 0.6662F + Math.PI) * amount;
        f_102812_.f_104203_ = (float) Math.cos(swing * 0.6662F) * amount;
        f_102813_.f_104203_ = (float) Math.cos(swing * 0.6662F) * 1.4F * amount;
        f_102814_.f_104203_ = (float) Math.cos(swing * 0.6662F + Math.PI) * 1.4F * amount;
        f_102809_.copyFrom(f_102808_);
    }

    @Override
    public void renderToBuffer(PoseStack stack, VertexConsumer out, int light, int overlay, float red, float green,
                               float blue, float alpha) {
        for (ModelPart part : parts()) part.m_104306_(stack, out, light, overlay, red, green, blue, alpha);
    }

    /**
     * Only part poses are copied here, unlike Minecraft, which also hands over crouching, riding,
     * attack time and arm poses.
     */
    public void copyPropertiesTo(HumanoidModel<T> model) {
        List<ModelPart> from = parts(), to = model.parts();
        for (int i = 0; i < to.size(); i++) to.get(i).copyFrom(from.get(i));
    }

    @Override
    public void m_6002_(HumanoidArm arm, PoseStack stack) {
        (arm == HumanoidArm.LEFT ? f_102812_ : f_102811_).translateAndRotate(stack);
    }
}
