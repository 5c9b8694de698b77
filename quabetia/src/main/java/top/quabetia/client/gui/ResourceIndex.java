/*
 * Caches the sorted locations of every .png under textures/ across the loaded packs. The list is
 * rebuilt only when the ordered list of pack ids changes, and a rebuild also drops every cached
 * preview so old images are not shown.
 */
package top.quabetia.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ResourceManager;

/** The texture resources of the loaded resource packs, sorted by location. */
public final class ResourceIndex {
    private static List<String> packs = List.of();
    private static List<ResourceLocation> textures = List.of();

    private ResourceIndex() {
    }

    public static void ensureFresh() {
        ResourceManager manager = Minecraft.getInstance().getResourceManager();
        List<String> current = manager.listPacks().map(PackResources::packId).toList();
        // The check compares pack ids only, so a reload with the same packs keeps the cached list
        // even if files inside them changed.
        if (current.equals(packs)) {
            return;
        }
        List<ResourceLocation> found = new ArrayList<>(
                manager.listResources("textures", location -> location.getPath().endsWith(".png")).keySet());
        found.sort(ResourceLocation::compareTo);
        textures = List.copyOf(found);
        packs = current;
        TexturePreviewLoader.clear();
    }

    public static List<ResourceLocation> textures() {
        ensureFresh();
        return textures;
    }
}
