// Stand-in for the launcher's Mixin bootstrap: a java agent that applies the mod's mixins as classes load.
package top.quabetia.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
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

public final class MixinAgent {
    private static final Pattern SKIP =
            Pattern.compile("(java|javax|jdk|sun|com/sun|com/google|org/objectweb|org/openjdk|org/spongepowered)/.*");
    private static final List<String> FAILED = new ArrayList<>();
    static String config;
    private static IMixinTransformer transformer;

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        String named = tomlValue("mixins", "config");
        config = named != null ? named : "mixins.quabetia.json";
        MixinBootstrap.init();
        // The side is fixed to client here, whereas a launcher sets it from the distribution it
        // runs, so mixins meant only for a dedicated server never apply.
        MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
        Mixins.addConfiguration(config);
        // This jumps straight to the default phase and skips the preinit and init phases a
        // launcher moves through first.
        MixinService.phaseConsumer.accept(Phase.DEFAULT);
        transformer = MixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                return loader == null || name == null || SKIP.matcher(name).matches() ? null
                        : MixinAgent.transform(name.replace('/', '.'), bytes);
            }
        });
        System.out.println("[mixin] agent ready, config " + config);
    }

    // Loads every class a mixin of the config (common and client) targets, so all are applied now; the mixin count.
    public static int applyAll() throws IOException {
        JsonObject json = JsonParser.parseString(new String(resource(config), StandardCharsets.UTF_8))
                .getAsJsonObject();
        int count = 0;
        for (String list : new String[] {"mixins", "client"}) {
            for (JsonElement mixin : json.has(list) ? json.getAsJsonArray(list) : new JsonArray()) {
                ClassNode node = new ClassNode();
                String name = json.get("package").getAsString() + "." + mixin.getAsString();
                new ClassReader(resource(name.replace('.', '/') + ".class")).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.invisibleAnnotations) {
                    if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
                    for (int i = 0; i < annotation.values.size(); i += 2) {
                        Object key = annotation.values.get(i);
                        if (!key.equals("value") && !key.equals("targets")) continue;
                        for (Object target : (List<?>) annotation.values.get(i + 1)) load(target instanceof Type type
                                ? type.getClassName() : target.toString().replace('/', '.'));
                    }
                }
                count++;
            }
        }
        if (!FAILED.isEmpty()) throw new IllegalStateException("mixins failed on " + FAILED);
        return count;
    }

    private static void load(String name) {
        try {
            Class.forName(name, false, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            FAILED.add(name + " (no such class)");
        }
    }

    // A quoted value of the first [[table]] of the META-INF/neoforge.mods.toml files that has the key, or null.
    static String tomlValue(String table, String key) throws IOException {
        Pattern entry = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"");
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream()) {
                for (String part : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("(?m)^\\s*\\[")) {
                    Matcher m = entry.matcher(part);
                    if (part.startsWith("[" + table + "]]") && m.find()) return m.group(1);
                }
            }
        }
        return null;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name)) {
            if (in == null) throw new IOException("not on the classpath: " + name);
            return in.readAllBytes();
        }
    }

    // The JVM ignores exceptions thrown here: a failure is printed, and the class made to fail when first used.
    private static byte[] transform(String name, byte[] bytes) {
        try {
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            System.err.println("[mixin] FAILED to apply mixins to " + name + "; the class is made unusable");
            t.printStackTrace();
            Throwable cause = t;
            while (cause.getCause() != null) cause = cause.getCause();
            FAILED.add(name);
            return unusable(bytes, name + ": mixin failed: " + cause.getMessage());
        }
    }

    // The class with a static initializer that throws a LinkageError with the message.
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
