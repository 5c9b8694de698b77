// Stand-in for FML's mod loading: the mod's @Mod entries, @EventBusSubscriber classes, configs and mod bus events.
package top.quabetia.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Loader {
    private static final IEventBus MOD_BUS = new EventBus();
    private static ModContainer container;

    // Loads the mod (once a JVM) as a client, its configs under gameDir/config.
    public static ModContainer load(File gameDir) throws IOException {
        if (container != null) return container;
        log("mixins applied: " + MixinAgent.applyAll() + " of " + MixinAgent.config);
        container = new ModContainer(MixinAgent.tomlValue("mods", "modId"), MOD_BUS);
        ModList.get().add(container);
        List<Class<?>> client = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : annotatedClasses()) {
            Mod mod = type.getAnnotation(Mod.class);
            // A @Mod class whose dist lists only the dedicated server is still constructed here,
            // as common code, unlike NeoForge on a client, which skips entry points whose dist
            // excludes the client.
            if (mod != null && List.of(mod.dist()).contains(Dist.DEDICATED_SERVER)) construct(type, "common");
            else if (mod != null) client.add(type);
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) subscribers.add(type);
        }
        for (Class<?> type : client) construct(type, "client");
        for (Class<?> type : subscribers) {
            boolean modBus = type.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (modBus ? MOD_BUS : NeoForge.EVENT_BUS).register(type);
            log("subscriber " + type.getName() + " on the " + (modBus ? "mod" : "game") + " bus");
        }
        // Every config gets a path under gameDir/config and is loaded at once, whatever its type;
        // NeoForge keeps server configs in the world's serverconfig folder and loads them when a
        // server starts.
        for (ModConfig config : container.configs) {
            config.file = new File(gameDir, "config/" + config.fileName);
            config.getSpec().load(config);
            MOD_BUS.post(new ModConfigEvent.Loading(config));
            log("config " + config.file + " loaded");
        }
        // Only these three mod bus events are posted, so a handler for events NeoForge also fires
        // during loading, such as FMLCommonSetupEvent, never runs here.
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        Network.CHANNELS.forEach((id, channel) -> log("payload " + id + " (" + channel.direction() + ")"));
        MOD_BUS.post(new FMLClientSetupEvent());
        return container;
    }

    public static void runServerWork() {
        Network.runServerWork();
    }

    // Also NeoForge's config file watcher: a config file changed on disk is read again and Reloading fired.
    public static void runClientWork() {
        Network.runClientWork();
        if (container == null) return;
        for (ModConfig config : container.configs) {
            if (config.getSpec().reloadIfChanged()) {
                MOD_BUS.post(new ModConfigEvent.Reloading(config));
                log("config " + config.file + " reloaded");
            }
        }
    }

    // Constructor parameters among IEventBus, ModContainer and Dist, in any order, as NeoForge allows.
    private static void construct(Class<?> type, String side) {
        Constructor<?> constructor = type.getConstructors()[0];
        Class<?>[] parameters = constructor.getParameterTypes();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++)
            args[i] = parameters[i] == IEventBus.class ? MOD_BUS
                    : parameters[i] == Dist.class ? Dist.CLIENT : container;
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        log("constructed " + type.getName() + " (" + side + ")");
    }

    // The classes under top/quabetia/ beside the mod's neoforge.mods.toml (directory or jar) annotated @Mod or
    // @EventBusSubscriber, found by reading their bytes (loading a mixin class would fail).
    private static List<Class<?>> annotatedClasses() throws IOException {
        TreeMap<String, byte[]> classes = new TreeMap<>();
        URL toml = ClassLoader.getSystemClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml.getProtocol().equals("jar")) {
            JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile();
            for (JarEntry entry : jar.stream().toList()) {
                if (isModClass(entry.getName())) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        classes.put(entry.getName(), in.readAllBytes());
                    }
                }
            }
        } else {
            Path root = Path.of(URI.create(toml.toString())).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.toList()) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                    if (isModClass(name)) classes.put(name, Files.readAllBytes(file));
                }
            }
        }
        List<Class<?>> annotated = new ArrayList<>();
        for (var entry : classes.entrySet()) {
            ClassNode node = new ClassNode();
            new ClassReader(entry.getValue()).accept(node, ClassReader.SKIP_CODE);
            if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(a ->
                    a.desc.equals("Lnet/neoforged/fml/common/Mod;")
                            || a.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;"))) {
                try {
                    annotated.add(Class.forName(node.name.replace('/', '.'), false,
                            ClassLoader.getSystemClassLoader()));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return annotated;
    }

    private static boolean isModClass(String name) {
        return name.startsWith("top/quabetia/") && !name.startsWith("top/quabetia/stubs/") && name.endsWith(".class");
    }

    private static void log(String text) {
        System.out.println("[loader] " + text);
    }
}
