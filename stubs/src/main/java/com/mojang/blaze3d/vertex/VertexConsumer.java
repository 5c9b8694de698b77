package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Stand-in for com.mojang.blaze3d.vertex.VertexConsumer: only what quabetia calls. */
public interface VertexConsumer {
    /** vertex(x, y, z): starts a vertex at a position already in pose space. */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(r, g, b, a). */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** uv(u, v): texture coordinates. */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(u, v). */
    VertexConsumer m_7122_(int u, int v);

    /** uv2(u, v): light coordinates. */
    VertexConsumer m_7120_(int u, int v);

    /** normal(x, y, z). */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex(). */
    void m_5752_();

    /** defaultColor(r, g, b, a). */
    void m_7404_(int red, int green, int blue, int alpha);

    /** unsetDefaultColor(). */
    void m_141991_();

    /** vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz): one whole vertex. */
    default void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
                         int overlay, int light, float nx, float ny, float nz) {
        m_5483_(x, y, z);
        m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
        m_7421_(u, v);
        m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
        m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF);
        m_5601_(nx, ny, nz);
        m_5752_();
    }

    /** vertex(Matrix4f, x, y, z): a position transformed by the pose. */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f position = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(position.x, position.y, position.z);
    }

    /** The 1.21 name of vertex(Matrix4f, x, y, z). */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return m_252986_(pose, x, y, z);
    }

    /** The 1.21 name of color(r, g, b, a). */
    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return m_6122_(red, green, blue, alpha);
    }
}
