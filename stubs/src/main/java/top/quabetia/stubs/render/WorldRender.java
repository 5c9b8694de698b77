package top.quabetia.stubs.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

/** Stand-in host: renders entities (recording each model part drawn), for the frame and for screens that show one. */
public final class WorldRender {
    /** Full-bright packed light. */
    public static final int FULL_BRIGHT = 0xF000F0;
    private static final EntityRenderDispatcher DISPATCHER = new EntityRenderDispatcher();

    private WorldRender() {
    }

    /** The one dispatcher: Minecraft.getEntityRenderDispatcher() returns it (the puppet code finds renderers there). */
    public static EntityRenderDispatcher dispatcher() {
        return DISPATCHER;
    }

    /** A frame begins: the record of parts drawn is cleared. */
    public static void beginFrame() {
        RenderRecord.clear();
    }

    /** The parts drawn since the frame began: "Type#id part [pose matrix, three rows]" (armor "armor.SLOT/part"). */
    public static List<String> drawnParts() {
        return RenderRecord.drawn().stream().map(RenderRecord.Drawn::toString).toList();
    }

    /**
     * The frame's world pass: each entity but the camera drawn at its place relative to the camera entity's
     * position (world axes, no camera rotation), into a buffer source of its own.
     */
    public static void renderLevel(Iterable<? extends Entity> entities, Entity camera, float partialTick) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        for (Entity entity : entities) {
            if (entity == camera) {
                continue;
            }
            double x = entity.getX() - (camera == null ? 0 : camera.getX());
            double y = entity.getY() - (camera == null ? 0 : camera.getY());
            double z = entity.getZ() - (camera == null ? 0 : camera.getZ());
            DISPATCHER.render(entity, x, y, z, entity.getYRot(), partialTick, new PoseStack(), buffers, FULL_BRIGHT);
        }
        buffers.endBatch();
    }
}
