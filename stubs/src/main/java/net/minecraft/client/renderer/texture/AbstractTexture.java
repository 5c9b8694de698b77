package net.minecraft.client.renderer.texture;

/** Stand-in for net.minecraft.client.renderer.texture.AbstractTexture: only what quabetia calls. */
public abstract class AbstractTexture {
}
