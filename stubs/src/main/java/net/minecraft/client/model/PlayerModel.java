package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for net.minecraft.client.model.PlayerModel: only what quabetia calls. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** leftSleeve, rightSleeve, leftPants, rightPants, jacket. */
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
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

    /** The player's parts (64 x 64 texture): the humanoid ones, slim arms if asked, and the outer layers. */
    public static ModelPart createMesh(float grow, boolean slim) {
        Map<String, ModelPart> parts = humanoidParts(grow, 64);
        int arm = slim ? 3 : 4;
        float armY = slim ? 2.5F : 2.0F;
        parts.put("left_arm", part(5, armY, 0,
                new ModelPart.Cube(32, 48, -1, -2, -2, arm, 12, 4, grow, false, 64, 64)));
        parts.put("left_sleeve", part(5, armY, 0,
                new ModelPart.Cube(48, 48, -1, -2, -2, arm, 12, 4, grow + 0.25F, false, 64, 64)));
        parts.put("right_arm", part(-5, armY, 0,
                new ModelPart.Cube(40, 16, slim ? -2 : -3, -2, -2, arm, 12, 4, grow, false, 64, 64)));
        parts.put("right_sleeve", part(-5, armY, 0,
                new ModelPart.Cube(40, 32, slim ? -2 : -3, -2, -2, arm, 12, 4, grow + 0.25F, false, 64, 64)));
        parts.put("left_leg", part(1.9F, 12, 0, new ModelPart.Cube(16, 48, -2, 0, -2, 4, 12, 4, grow, false, 64, 64)));
        parts.put("left_pants", part(1.9F, 12, 0,
                new ModelPart.Cube(0, 48, -2, 0, -2, 4, 12, 4, grow + 0.25F, false, 64, 64)));
        parts.put("right_pants", part(-1.9F, 12, 0,
                new ModelPart.Cube(0, 32, -2, 0, -2, 4, 12, 4, grow + 0.25F, false, 64, 64)));
        parts.put("jacket", part(0, 0, 0,
                new ModelPart.Cube(16, 32, -4, 0, -2, 8, 12, 4, grow + 0.25F, false, 64, 64)));
        return new ModelPart(List.of(), parts);
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = new ArrayList<>(super.parts());
        parts.addAll(List.of(f_103376_, f_103377_, f_103374_, f_103375_, f_103378_));
        return parts;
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
        ModelPart part = getArm(arm);
        float shift = slim ? 0.5F * (arm == HumanoidArm.RIGHT ? 1 : -1) : 0.0F;
        part.f_104200_ += shift;
        part.translateAndRotate(stack);
        part.f_104200_ -= shift;
    }
}
