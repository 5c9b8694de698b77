package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.VertexFormat: only what quabetia calls. */
public class VertexFormat {
    public enum Mode {
        TRIANGLES,
        QUADS
    }
}
