package net.minecraft.client.renderer;

/** Stand-in for net.minecraft.client.renderer.ShaderInstance: only what quabetia calls. */
public class ShaderInstance {
}
