package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Stand-in for com.mojang.blaze3d.vertex.VertexConsumer: only what quabetia calls. */
public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z); // vertex

    VertexConsumer m_6122_(int red, int green, int blue, int alpha); // color

    VertexConsumer m_7421_(float u, float v); // uv

    VertexConsumer m_7122_(int u, int v); // overlayCoords

    VertexConsumer m_7120_(int u, int v); // uv2 (light)

    VertexConsumer m_5601_(float x, float y, float z); // normal

    void m_5752_(); // endVertex

    void m_7404_(int red, int green, int blue, int alpha); // defaultColor

    void m_141991_(); // unsetDefaultColor

    default void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
                         int overlay, int light, float nx, float ny, float nz) {
        m_5483_(x, y, z).m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
        // The high halves are shifted without the & 0xFFFF mask that the game's overlayCoords(int)
        // and uv2(int) apply, so a negative packed value gives a negative second coordinate here.
        m_7421_(u, v).m_7122_(overlay & 0xFFFF, overlay >> 16).m_7120_(light & 0xFFFF, light >> 16);
        m_5601_(nx, ny, nz).m_5752_();
    }

    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f at = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(at.x, at.y, at.z);
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return m_252986_(pose, x, y, z);
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return m_6122_(red, green, blue, alpha);
    }
}
