package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/**
 * Stand-in for com.mojang.blaze3d.systems.RenderSystem: nothing is drawn, so GL state calls do nothing;
 * the projection and model-view matrices are those of the GUI pass (Minecraft.renderFrame sets them).
 */
public final class RenderSystem {
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f modelViewMatrix = new Matrix4f();

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    /**
     * Ignored here; Minecraft's RenderSystem calls the supplier for the shader.
     */
    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void setProjectionMatrix(Matrix4f projection, Matrix4f modelView) {
        projectionMatrix = new Matrix4f(projection);
        modelViewMatrix = new Matrix4f(modelView);
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }
}
