package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.BufferUploader: only what quabetia calls. */
public class BufferUploader {
    /** Drawing is recorded, not rendered; a built mesh (GraphInk's strokes) leaves no record. */
    public static void drawWithShader(MeshData mesh) {
    }
}
