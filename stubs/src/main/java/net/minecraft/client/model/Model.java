package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for net.minecraft.client.model.Model: only what quabetia calls. */
public abstract class Model {
    public abstract void renderToBuffer(PoseStack stack, VertexConsumer out, int light, int overlay, float red,
                                        float green, float blue, float alpha);
}
