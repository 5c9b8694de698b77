/*
 * Serves resources from a fixed list of packs that the no-argument constructor finds on the
 * classpath: every folder or jar root holding an assets folder becomes one pack, kept once per
 * path. Lookups walk the packs in list order, so the first pack wins in getResource and
 * listResources, while the real manager lets the last-added pack override earlier ones; there is
 * no reload step.
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;

/** Stand-in for net.minecraft.server.packs.resources.ReloadableResourceManager: one pack per classpath root (folder or jar) holding assets/. */
public class ReloadableResourceManager implements ResourceManager {
    private final List<PackResources> packs;

    public ReloadableResourceManager() {
        this(classpathPacks());
    }

    public ReloadableResourceManager(List<PackResources> packs) {
        this.packs = List.copyOf(packs);
    }

    /** The classpath roots with an assets/ folder: those the class loader finds, then the java.class.path entries. */
    public static List<PackResources> classpathPacks() {
        Map<Path, Path> roots = new LinkedHashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> urls = (loader != null ? loader : ReloadableResourceManager.class.getClassLoader()).getResources("assets");
            for (URL url : Collections.list(urls)) {
                if (url.getProtocol().equals("file")) {
                    Path dir = Paths.get(url.toURI()).getParent();
                    roots.put(dir, dir);
                } else if (url.getProtocol().equals("jar")) {
                    addJar(roots, Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the classpath resources", e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            Path path = Paths.get(entry.isEmpty() ? "." : entry).toAbsolutePath();
            if (Files.isDirectory(path.resolve("assets"))) {
                roots.putIfAbsent(path, path);
            } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                addJar(roots, path);
            }
        }
        List<PackResources> packs = new ArrayList<>();
        roots.forEach((key, root) -> packs.add(new PathPackResources("file/" + key, root)));
        return packs;
    }

    private static void addJar(Map<Path, Path> roots, Path jar) {
        Path key = jar.toAbsolutePath();
        if (roots.containsKey(key)) {
            return;
        }
        try {
            Path root = FileSystems.newFileSystem(jar).getPath("/");
            if (Files.isDirectory(root.resolve("assets"))) {
                roots.put(key, root);
            }
        } catch (IOException e) {
            // not a readable jar: no assets from it
        }
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        packs.forEach(pack -> namespaces.addAll(pack.getNamespaces()));
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(0));
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            Resource resource = pack.getResource(location);
            if (resource != null) {
                stack.add(resource);
            }
        }
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces()) {
                pack.listResources(namespace, path, (location, resource) -> {
                    if (filter.test(location)) {
                        found.putIfAbsent(location, resource);
                    }
                });
            }
        }
        return found;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }
}
