package net.minecraft.server.packs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** Stand-in for net.minecraft.server.packs.PathPackResources: a pack whose assets/ folder is under a path (a folder or a jar's root). */
public class PathPackResources implements PackResources {
    private final String id;
    private final Path assets;

    public PathPackResources(String id, Path root) {
        this.id = id;
        // Always reads assets/; Minecraft's version takes a PackType and reads data/ for server
        // data.
        this.assets = root.resolve("assets");
    }

    @Override
    public String packId() {
        return id;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        try (Stream<Path> dirs = Files.list(assets)) {
            dirs.filter(Files::isDirectory).map(dir -> dir.getFileName().toString().replace("/", ""))
                .filter(ResourceLocation::validNamespace).forEach(namespaces::add);
        } catch (IOException e) {
            // A missing assets/ folder throws here; Minecraft's version returns an empty set.
            throw new UncheckedIOException(e);
        }
        return namespaces;
    }

    @Override
    public Resource getResource(ResourceLocation location) {
        Path file = assets.resolve(location.getNamespace()).resolve(location.getPath());
        return Files.isRegularFile(file) ? new Resource(this, file) : null;
    }

    @Override
    public void listResources(String namespace, String directory, BiConsumer<ResourceLocation, Resource> output) {
        Path base = assets.resolve(namespace);
        Path start = base.resolve(directory);
        if (!Files.isDirectory(start)) {
            return;
        }
        try (Stream<Path> files = Files.walk(start)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                List<String> names = new ArrayList<>();
                base.relativize(file).forEach(part -> names.add(part.toString()));
                String path = String.join("/", names);
                if (ResourceLocation.validPath(path)) {
                    output.accept(ResourceLocation.fromNamespaceAndPath(namespace, path), new Resource(this, file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
