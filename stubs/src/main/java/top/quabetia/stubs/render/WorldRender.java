package top.quabetia.stubs.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/** Stand-in host: draws entities, recording each model part drawn with its pose matrix; the console prints it. */
public final class WorldRender {
    public static final int FULL_BRIGHT = 0xF000F0;
    private static final EntityRenderDispatcher DISPATCHER = new EntityRenderDispatcher();
    private static final List<String> DRAWN = new ArrayList<>();
    private static String entity = "", layer = "";
    private static Part part;

    private record Part(String name, PoseStack stack, Part outer, boolean[] recorded) {
    }

    private WorldRender() {
    }

    public static EntityRenderDispatcher dispatcher() {
        return DISPATCHER;
    }

    public static void beginFrame() {
        DRAWN.clear();
    }

    /** "Type#id part [pose matrix rows 0..2]", one a part or item drawn since the frame began. */
    public static List<String> drawnParts() {
        return List.copyOf(DRAWN);
    }

    /** The frame's world pass: each entity but the camera, placed relative to it (world axes). */
    public static void renderLevel(Iterable<? extends Entity> entities, Entity camera, float partialTick) {
        for (Entity e : entities) {
            if (e == camera) continue;
            DISPATCHER.render(e, e.getX() - camera.getX(), e.getY() - camera.getY(), e.getZ() - camera.getZ(),
                    e.getYRot(), partialTick, new PoseStack(), new MultiBufferSource.BufferSource(), FULL_BRIGHT);
        }
    }

    public static String entity(String label) {
        String previous = entity;
        entity = label;
        return previous;
    }

    public static String layer(String prefix) {
        String previous = layer;
        layer = prefix;
        return previous;
    }

    public static void enterPart(String name, PoseStack stack) {
        part = new Part(name, stack, part, new boolean[1]);
    }

    public static void exitPart() {
        part = part.outer;
    }

    /** A vertex is drawn: the first one of a part records the part with the pose it is drawn with. */
    public static void vertex() {
        if (part == null || part.recorded[0]) return;
        part.recorded[0] = true;
        drawn(part.name, part.stack.last().pose());
    }

    public static void drawn(String name, Matrix4f pose) {
        StringBuilder text = new StringBuilder(entity).append(' ').append(layer).append(name).append(" [");
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                text.append(column > 0 ? " " : row > 0 ? " | " : "")
                        .append(String.format(Locale.ROOT, "%.3f", pose.getRowColumn(row, column) + 0.0F)); // no -0
            }
        }
        DRAWN.add(text.append(']').toString());
    }
}
