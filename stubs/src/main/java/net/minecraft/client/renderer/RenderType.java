package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for net.minecraft.client.renderer.RenderType: only what quabetia calls. */
public class RenderType {
    private static final RenderType QUADS = new RenderType(VertexFormat.Mode.QUADS);
    private final VertexFormat.Mode mode;

    protected RenderType(VertexFormat.Mode mode) {
        this.mode = mode;
    }

    public VertexFormat.Mode m_173186_() { // mode
        return mode;
    }

    public static RenderType m_285907_() { // gui
        return QUADS;
    }

    /**
     * The texture is ignored here: every type is one shared quads instance, unlike Minecraft's
     * per-texture types.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return QUADS;
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return QUADS;
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return QUADS;
    }
}
