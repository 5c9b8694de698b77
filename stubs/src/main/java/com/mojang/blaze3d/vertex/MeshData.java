package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.MeshData: the vertices a BufferBuilder built, counted. */
public record MeshData(VertexFormat.Mode mode, int vertexCount) {
}
