package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for net.minecraft.client.model.PlayerModel: only what quabetia calls. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_; // sleeves, pants (L, R), jacket
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        f_103374_ = root.getChild("left_sleeve");
        f_103375_ = root.getChild("right_sleeve");
        f_103376_ = root.getChild("left_pants");
        f_103377_ = root.getChild("right_pants");
        f_103378_ = root.getChild("jacket");
    }

    /** The player's mesh (64 x 64 texture): slim arms if asked, and the outer layers. */
    public static ModelPart createMesh(float grow, boolean slim) {
        // No ear or cloak parts are built here, unlike Minecraft's player mesh, which has both;
        // asking for them gives null.
        Map<String, ModelPart> parts = parts(grow, 64);
        int arm = slim ? 3 : 4, right = slim ? -2 : -3;
        float y = slim ? 2.5F : 2.0F, outer = grow + 0.25F;
        parts.put("left_arm", part(32, 48, 5, y, -1, -2, -2, arm, 12, 4, grow, false, 64));
        parts.put("left_sleeve", part(48, 48, 5, y, -1, -2, -2, arm, 12, 4, outer, false, 64));
        parts.put("right_arm", part(40, 16, -5, y, right, -2, -2, arm, 12, 4, grow, false, 64));
        parts.put("right_sleeve", part(40, 32, -5, y, right, -2, -2, arm, 12, 4, outer, false, 64));
        parts.put("left_leg", part(16, 48, 1.9F, 12, -2, 0, -2, 4, 12, 4, grow, false, 64));
        parts.put("left_pants", part(0, 48, 1.9F, 12, -2, 0, -2, 4, 12, 4, outer, false, 64));
        parts.put("right_pants", part(0, 32, -1.9F, 12, -2, 0, -2, 4, 12, 4, outer, false, 64));
        parts.put("jacket", part(16, 32, 0, 0, -4, 0, -2, 8, 12, 4, outer, false, 64));
        return new ModelPart(List.of(), parts);
    }

    @Override
    protected List<ModelPart> parts() {
        return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_, f_103376_,
                f_103377_, f_103374_, f_103375_, f_103378_);
    }

    @Override
    public void setupAnim(T entity, float swing, float amount, float age, float headYaw, float headPitch) {
        super.setupAnim(entity, swing, amount, age, headYaw, headPitch);
        f_103376_.copyFrom(f_102814_);
        f_103377_.copyFrom(f_102813_);
        f_103374_.copyFrom(f_102812_);
        f_103375_.copyFrom(f_102811_);
        f_103378_.copyFrom(f_102810_);
    }

    @Override
    public void m_6002_(HumanoidArm arm, PoseStack stack) {
        ModelPart part = arm == HumanoidArm.LEFT ? f_102812_ : f_102811_;
        float shift = slim ? (arm == HumanoidArm.RIGHT ? 0.5F : -0.5F) : 0.0F;
        part.f_104200_ += shift;
        part.translateAndRotate(stack);
        part.f_104200_ -= shift;
    }
}
