package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for net.minecraft.client.renderer.RenderType: only what quabetia calls. */
public class RenderType {
    private static final RenderType GUI = new RenderType("gui", VertexFormat.Mode.QUADS);
    private final String name;
    private final VertexFormat.Mode mode;

    protected RenderType(String name, VertexFormat.Mode mode) {
        this.name = name;
        this.mode = mode;
    }

    /** mode: the primitive its vertices make. */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    /** gui: plain coloured quads. */
    public static RenderType m_285907_() {
        return GUI;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull(" + texture + ")", VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent(" + texture + ")", VertexFormat.Mode.QUADS);
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return new RenderType("armor_cutout_no_cull(" + texture + ")", VertexFormat.Mode.QUADS);
    }

    /** Stand-in: the quads of an item drawn in a hand. */
    public static RenderType item(String item) {
        return new RenderType("item(" + item + ")", VertexFormat.Mode.QUADS);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && type.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
