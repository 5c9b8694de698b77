// Stand-in for FML's mod loading: finds the mod's entries and subscribers, constructs and registers them.
package top.quabetia.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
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

/**
 * Loads the one mod named by META-INF/neoforge.mods.toml on the classpath, as a client: applies its mixins,
 * constructs its @Mod entries (common, then client), registers its @EventBusSubscriber classes, loads its configs
 * and fires the payload registration and client setup events on its mod bus.
 */
public final class Loader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final IEventBus MOD_BUS = new EventBus();
    private static ModContainer container;

    private Loader() {
    }

    /** Loads the mod with its configs under gameDir/config; once a JVM (a later game in it shares the mod). */
    public static ModContainer load(File gameDir) {
        if (container != null) {
            return container;
        }
        log("mixins applied: " + MixinAgent.applyAll() + " of " + MixinAgent.mixinConfig());
        String modId = MixinAgent.tomlValue("mods", "modId");
        if (modId == null) {
            throw new IllegalStateException("no [[mods]] modId in META-INF/neoforge.mods.toml");
        }
        container = new ModContainer(modId, MOD_BUS);
        ModList.get().add(container);
        List<Class<?>> common = new ArrayList<>();
        List<Class<?>> client = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : annotatedClasses()) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && !mod.value().equals(container.getModId())) {
                throw new IllegalStateException(type.getName() + " is @Mod(\"" + mod.value() + "\"), the mod is "
                        + container.getModId());
            }
            List<Dist> dists = mod == null ? List.of() : Arrays.asList(mod.dist());
            if (dists.contains(Dist.DEDICATED_SERVER)) {
                common.add(type);
            } else if (dists.contains(Dist.CLIENT)) {
                client.add(type);
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)
                    && (subscriber.modid().isEmpty() || subscriber.modid().equals(container.getModId()))) {
                subscribers.add(type);
            }
        }
        common.forEach(type -> construct(type, "common"));
        client.forEach(type -> construct(type, "client"));
        for (Class<?> type : subscribers) {
            boolean modBus = type.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (modBus ? MOD_BUS : NeoForge.EVENT_BUS).register(type);
            log("subscriber " + type.getName() + " on the " + (modBus ? "mod" : "game") + " bus");
        }
        File configDir = new File(gameDir, "config");
        for (ModConfig config : container.getConfigs()) {
            config.load(configDir);
            MOD_BUS.post(new ModConfigEvent.Loading(config));
            log("config " + config.getFile().getPath() + " loaded");
        }
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        for (String payload : Network.registered()) {
            log("payload " + payload);
        }
        MOD_BUS.post(new FMLClientSetupEvent());
        log("client setup done");
        return container;
    }

    /** The loaded mod's container (null before load). */
    public static ModContainer container() {
        return container;
    }

    public static IEventBus modBus() {
        return MOD_BUS;
    }

    /** Runs the work payload handlers queued for the server; called once a server tick. */
    public static void runServerWork() {
        Network.runServerWork();
    }

    /**
     * Runs the work payload handlers queued for the client; called once a client tick. Also watches the config
     * files as NeoForge does: one changed on disk is read again and ModConfigEvent.Reloading fired.
     */
    public static void runClientWork() {
        Network.runClientWork();
        if (container == null) {
            return;
        }
        for (ModConfig config : container.getConfigs()) {
            if (config.getSpec().reloadIfChanged()) {
                MOD_BUS.post(new ModConfigEvent.Reloading(config));
                log("config " + config.getFile().getPath() + " reloaded");
            }
        }
    }

    private static void construct(Class<?> type, String side) {
        Constructor<?>[] constructors = type.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(type.getName() + " needs exactly one public constructor");
        }
        Class<?>[] parameters = constructors[0].getParameterTypes();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] == IEventBus.class) {
                args[i] = MOD_BUS;
            } else if (parameters[i] == ModContainer.class) {
                args[i] = container;
            } else if (parameters[i] == Dist.class) {
                args[i] = Dist.CLIENT;
            } else {
                throw new IllegalStateException(type.getName() + ": a @Mod constructor cannot take " + parameters[i]);
            }
        }
        try {
            constructors[0].newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime
                    : new IllegalStateException("constructing " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("constructing " + type.getName(), e);
        }
        log("constructed " + type.getName() + " (" + side + ")");
    }

    /** The mod's classes under top/quabetia/ annotated @Mod or @EventBusSubscriber, by name; read without loading. */
    private static List<Class<?>> annotatedClasses() {
        TreeMap<String, byte[]> classes = new TreeMap<>();
        URL toml = ClassLoader.getSystemClassLoader().getResource("META-INF/neoforge.mods.toml");
        try {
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
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.toList()) {
                        String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                        if (isModClass(name)) {
                            classes.put(name, Files.readAllBytes(file));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> annotated = new ArrayList<>();
        for (var entry : classes.entrySet()) {
            ClassNode node = new ClassNode();
            new ClassReader(entry.getValue()).accept(node, ClassReader.SKIP_CODE);
            List<AnnotationNode> annotations = node.visibleAnnotations == null ? List.of() : node.visibleAnnotations;
            if (annotations.stream().anyMatch(a -> a.desc.equals(MOD) || a.desc.equals(SUBSCRIBER))) {
                String name = entry.getKey().substring(0, entry.getKey().length() - 6).replace('/', '.');
                try {
                    annotated.add(Class.forName(name, false, ClassLoader.getSystemClassLoader()));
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
