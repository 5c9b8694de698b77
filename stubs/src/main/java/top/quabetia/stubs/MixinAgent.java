// Stand-in for the launcher's Mixin bootstrap: the java agent that applies the mod's mixins.
package top.quabetia.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Boots Mixin with {@link MixinService} and applies the config's mixins as classes load; a failed one fails loudly. */
public final class MixinAgent {
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "org/openjdk/nashorn/", "com/google/", "org/slf4j/", "top/quabetia/stubs/Mixin"};
    private static final List<String> FAILED = new ArrayList<>();
    private static IMixinTransformer transformer;
    private static String config;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        config = args != null && !args.isBlank() ? args : mixinConfig();
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
        Mixins.addConfiguration(config);
        MixinService.phaseConsumer.accept(Phase.DEFAULT);
        transformer = (IMixinTransformer) MixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                return MixinAgent.transform(loader, name, bytes);
            }
        });
        System.out.println("[mixin] agent ready, config " + config);
    }

    /** Loads every class a mixin of the config targets, so every mixin is applied now; throws if one failed. */
    public static int applyAll() {
        if (transformer == null) {
            throw new IllegalStateException("the mixin agent is not running: start java with -javaagent:<stubs jar>");
        }
        Map<String, List<String>> mixins = mixins();
        for (List<String> targets : mixins.values()) {
            for (String target : targets) {
                try {
                    Class.forName(target, false, ClassLoader.getSystemClassLoader());
                } catch (ClassNotFoundException e) {
                    FAILED.add(target + " (class not found)");
                }
            }
        }
        if (!FAILED.isEmpty()) {
            throw new IllegalStateException("mixins failed on " + FAILED);
        }
        return mixins.size();
    }

    /** The common and client mixins of the config, each with the classes its @Mixin names. */
    private static Map<String, List<String>> mixins() {
        Map<String, List<String>> mixins = new TreeMap<>();
        JsonObject json = JsonParser.parseString(resource(config)).getAsJsonObject();
        String pkg = json.get("package").getAsString();
        for (String list : new String[] {"mixins", "client"}) {
            if (!json.has(list)) {
                continue;
            }
            for (JsonElement mixin : json.getAsJsonArray(list)) {
                List<String> targets = new ArrayList<>();
                mixins.put(mixin.getAsString(), targets);
                ClassNode node = new ClassNode();
                new ClassReader(resourceBytes((pkg + "." + mixin.getAsString()).replace('.', '/') + ".class"))
                        .accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.invisibleAnnotations == null
                        ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
                    if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || annotation.values == null) {
                        continue;
                    }
                    for (int i = 0; i < annotation.values.size(); i += 2) {
                        String key = (String) annotation.values.get(i);
                        if (!key.equals("value") && !key.equals("targets")) {
                            continue;
                        }
                        for (Object value : (List<?>) annotation.values.get(i + 1)) {
                            targets.add(value instanceof Type type ? type.getClassName()
                                    : value.toString().replace('/', '.'));
                        }
                    }
                }
            }
        }
        return mixins;
    }

    /** The mixin config named by a [[mixins]] entry of META-INF/neoforge.mods.toml on the classpath. */
    public static String mixinConfig() {
        String name = tomlValue("mixins", "config");
        return name != null ? name : "mixins.quabetia.json";
    }

    /** A quoted string value of the first [[table]] of META-INF/neoforge.mods.toml that has the key, or null. */
    public static String tomlValue(String table, String key) {
        Pattern entry = Pattern.compile("(?m)^\\s*" + Pattern.quote(key) + "\\s*=\\s*\"([^\"]*)\"");
        for (String part : modsToml().split("(?m)^\\s*\\[")) {
            if (part.startsWith("[" + table + "]]")) {
                Matcher m = entry.matcher(part);
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        return null;
    }

    /** The text of every META-INF/neoforge.mods.toml on the classpath. */
    public static String modsToml() {
        StringBuilder text = new StringBuilder();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read META-INF/neoforge.mods.toml", e);
        }
        return text.toString();
    }

    private static String resource(String name) {
        return new String(resourceBytes(name), StandardCharsets.UTF_8);
    }

    private static byte[] resourceBytes(String name) {
        try (InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing on the classpath: " + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private static byte[] transform(ClassLoader loader, String name, byte[] bytes) {
        if (loader == null || name == null) {
            return null;
        }
        for (String prefix : SKIP) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        String dotted = name.replace('/', '.');
        try {
            byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            System.err.println("[mixin] FAILED to apply mixins to " + dotted + "; the class is made unusable");
            t.printStackTrace();
            Throwable cause = t;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            FAILED.add(dotted);
            return unusable(bytes, dotted + ": mixin failed: " + cause.getMessage());
        }
    }

    /** The class with a static initializer that throws, so any use of it fails with the mixin error. */
    private static byte[] unusable(byte[] bytes, String message) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        node.methods.removeIf(method -> method.name.equals("<clinit>"));
        MethodNode init = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
        init.instructions.add(new TypeInsnNode(Opcodes.NEW, "java/lang/LinkageError"));
        init.instructions.add(new InsnNode(Opcodes.DUP));
        init.instructions.add(new LdcInsnNode(message));
        init.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "java/lang/LinkageError", "<init>",
                "(Ljava/lang/String;)V", false));
        init.instructions.add(new InsnNode(Opcodes.ATHROW));
        node.methods.add(init);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
