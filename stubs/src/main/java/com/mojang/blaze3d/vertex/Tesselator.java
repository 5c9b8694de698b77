package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.Tesselator: only what quabetia calls. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    /**
     * The format argument is ignored here, unlike the game's Tesselator, which builds in that
     * format.
     */
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode);
    }
}
