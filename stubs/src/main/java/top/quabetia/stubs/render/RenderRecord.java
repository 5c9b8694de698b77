package top.quabetia.stubs.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix4f;

/** Stand-in host: the frame's record of entity rendering, each model part or item drawn with its pose matrix. */
public final class RenderRecord {
    /** One model part or item drawn: the entity, its name, and the pose matrix it was drawn with. */
    public record Drawn(String entity, String name, Matrix4f pose) {
        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(entity).append(' ').append(name).append(" [");
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 4; column++) {
                    String separator = column > 0 ? " " : row > 0 ? " | " : "";
                    float value = pose.getRowColumn(row, column) + 0.0F; // -0 prints as 0
                    text.append(separator).append(String.format(Locale.ROOT, "%.3f", value));
                }
            }
            return text.append(']').toString();
        }
    }

    /** The model part being drawn, with the one around it. */
    private record Part(String name, PoseStack stack, Part outer, boolean[] recorded) {
    }

    private static final List<Drawn> DRAWN = new ArrayList<>();
    private static String entity = "";
    private static String layer = "";
    private static Part part;

    private RenderRecord() {
    }

    static void clear() {
        DRAWN.clear();
    }

    static List<Drawn> drawn() {
        return List.copyOf(DRAWN);
    }

    /** Sets the entity whose drawing follows; returns the previous one. */
    public static String entity(String label) {
        String previous = entity;
        entity = label;
        return previous;
    }

    /** Sets the prefix of the part names that follow (a layer, e.g. "armor.head/"); returns the previous one. */
    public static String layer(String prefix) {
        String previous = layer;
        layer = prefix;
        return previous;
    }

    /** A model part starts drawing with this stack; its first vertex records it. */
    public static void enterPart(String name, PoseStack stack) {
        part = new Part(name, stack, part, new boolean[1]);
    }

    public static void exitPart() {
        part = part.outer;
    }

    /** One vertex drawn; the first one of a part records the part with the pose it is drawn with. */
    public static void vertex() {
        if (part != null && !part.recorded[0]) {
            part.recorded[0] = true;
            drawn(part.name, part.stack.last().pose());
        }
    }

    /** Records something drawn (a part, an item) with a copy of its pose matrix. */
    public static void drawn(String name, Matrix4f pose) {
        DRAWN.add(new Drawn(entity, layer + name, new Matrix4f(pose)));
    }
}
