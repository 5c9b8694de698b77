package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.BufferUploader: only what quabetia calls. */
public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
        // drawing is recorded, not rendered; GraphInk's strokes leave no record
    }
}
