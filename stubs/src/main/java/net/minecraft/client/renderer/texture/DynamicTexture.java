package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for net.minecraft.client.renderer.texture.DynamicTexture: a texture made from an image in memory. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }
}
