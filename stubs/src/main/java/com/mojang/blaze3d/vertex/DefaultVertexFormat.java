package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat: only what quabetia calls. */
public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
}
