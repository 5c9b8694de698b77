/*
 * Keeps a two-stage cache keyed by texture location. peek starts a decode on the background
 * executor for an unseen location and returns null until drain, called from a screen's render,
 * turns finished decodes into registered DynamicTextures. A failed decode is stored as a failed
 * preview, so it is not retried. clear releases the registered textures and forgets both maps; the
 * worker task only produces the image and never touches the maps.
 */
package top.quabetia.client.gui;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** Loads a texture's image once, off the render thread, into a preview that screens can draw. */
public final class TexturePreviewLoader {
    private static final Map<ResourceLocation, Preview> PREVIEWS = new HashMap<>();
    private static final Map<ResourceLocation, CompletableFuture<NativeImage>> LOADING = new HashMap<>();

    private TexturePreviewLoader() {
    }

    public record Preview(ResourceLocation texture, int width, int height, boolean failed) {
    }

    public static Preview peek(ResourceLocation location) {
        Preview preview = PREVIEWS.get(location);
        // Checking LOADING as well stops a second decode from starting while one is still running;
        // a location that is still loading returns null on each call.
        if (preview == null && !LOADING.containsKey(location)) {
            Minecraft mc = Minecraft.getInstance();
            LOADING.put(location, CompletableFuture.supplyAsync(() -> {
                // A missing resource makes orElseThrow fail inside the task, so the future
                // completes exceptionally and drain records a failed preview.
                Resource resource = mc.getResourceManager().getResource(location).orElseThrow();
                try (InputStream in = resource.open()) {
                    return NativeImage.read(in);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, Util.backgroundExecutor()));
        }
        return preview;
    }

    public static void drain() {
        Iterator<Map.Entry<ResourceLocation, CompletableFuture<NativeImage>>> it = LOADING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ResourceLocation, CompletableFuture<NativeImage>> entry = it.next();
            CompletableFuture<NativeImage> future = entry.getValue();
            if (!future.isDone()) {
                continue;
            }
            // Removing through the iterator keeps the iteration valid; removing from the map
            // directly here would throw ConcurrentModificationException.
            it.remove();
            ResourceLocation location = entry.getKey();
            if (future.isCompletedExceptionally()) {
                PREVIEWS.put(location, new Preview(null, 0, 0, true));
                continue;
            }
            NativeImage image = future.join();
            // Gives each source location its own id, e.g. customnpcs:textures/flags/blank_b.png
            // becomes quabetia:preview/customnpcs/textures/flags/blank_b.png.
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("quabetia",
                    "preview/" + location.getNamespace() + "/" + location.getPath());
            Minecraft.getInstance().getTextureManager().register(texture, new DynamicTexture(image));
            PREVIEWS.put(location, new Preview(texture, image.getWidth(), image.getHeight(), false));
        }
    }

    static void clear() {
        PREVIEWS.values().stream().filter(preview -> preview.texture() != null)
                .forEach(preview -> Minecraft.getInstance().getTextureManager().release(preview.texture()));
        PREVIEWS.clear();
        LOADING.clear();
    }
}
