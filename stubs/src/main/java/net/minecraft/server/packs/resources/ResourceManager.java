package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

/** Stand-in for net.minecraft.server.packs.resources.ResourceManager (with ResourceProvider's getResource). */
public interface ResourceManager {
    Set<String> getNamespaces();

    /** The file from the first pack that has it. */
    Optional<Resource> getResource(ResourceLocation location);

    default Optional<Resource> m_213713_(ResourceLocation location) {
        return getResource(location);
    }

    /** The file from every pack that has it, in pack order. */
    List<Resource> getResourceStack(ResourceLocation location);

    /** Every file under assets/namespace/path/ (each namespace) whose location passes the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    Stream<PackResources> listPacks();
}
