package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

/** Stand-in for net.minecraft.client.model.ArmedModel: only what quabetia calls. */
public interface ArmedModel {
    void m_6002_(HumanoidArm arm, PoseStack stack);

    default void translateToHand(HumanoidArm arm, PoseStack stack) {
        m_6002_(arm, stack);
    }
}
