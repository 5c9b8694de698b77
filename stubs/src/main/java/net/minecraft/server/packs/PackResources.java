package net.minecraft.server.packs;

import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** Stand-in for net.minecraft.server.packs.PackResources: one source of assets/ files. */
public interface PackResources {
    String packId();

    /** The namespaces under assets/. */
    Set<String> getNamespaces();

    /** The file assets/namespace/path, or null. */
    Resource getResource(ResourceLocation location);

    /** Every file under assets/namespace/directory/, with its location. */
    void listResources(String namespace, String directory, BiConsumer<ResourceLocation, Resource> output);
}
