/*
 * Only keeps textures in a map: unlike Minecraft's TextureManager, register neither loads the
 * texture nor closes one it replaces, and release does not close the texture it removes.
 */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for net.minecraft.client.renderer.texture.TextureManager: the registered textures by location. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    public void release(ResourceLocation location) {
        textures.remove(location);
    }
}
