package com.mojang.blaze3d.vertex;

import top.quabetia.stubs.render.WorldRender;

/** Stand-in for com.mojang.blaze3d.vertex.BufferBuilder: only what quabetia calls. */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode) {
        this.mode = mode;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        vertices++;
        WorldRender.vertex();
        return this;
    }

    /**
     * Colour, texture, normal and the other attributes are dropped here, where the real builder
     * stores them with each vertex.
     */
    @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { }
    @Override public void m_7404_(int red, int green, int blue, int alpha) { }
    @Override public void m_141991_() { }

    public MeshData buildOrThrow() {
        return new MeshData(mode, vertices);
    }
}
