/*
 * Drawing helper that legacy widgets pass to their render methods. Fills, outlines, text, items
 * and scissor clipping go straight to Gui, FontRenderer, the item renderer and GL11, so flush has
 * nothing to do. Pose wraps the GlStateManager matrix stack.
 */
package top.quabetia.story.client.legacy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;

public final class Graphics {
    private final Pose pose = new Pose();

    public Pose pose() { return pose; }
    public void flush() {}
    public void fill(int x1, int y1, int x2, int y2, int color) { Gui.func_73734_a(x1, y1, x2, y2, color); }
    /**
     * Four one-pixel strips inside the box: for x=10 and w=20, the top row spans 10 to 30 and the
     * right column spans 29 to 30.
     */
    public void renderOutline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y, x + 1, y + h, color);
        fill(x + w - 1, y, x + w, y + h, color);
    }
    public void drawString(FontRenderer font, String text, int x, int y, int color, boolean shadow) {
        font.func_175065_a(text, x, y, color, shadow);
    }
    public void renderItem(ItemStack stack, int x, int y) {
        // Item lighting is switched on only for the item draw and off again afterwards, so the
        // fills and text drawn next are not lit.
        RenderHelper.func_74520_c();
        Minecraft.func_71410_x().func_175599_af().func_180450_b(stack, x, y);
        RenderHelper.func_74518_a();
    }
    // Converts GUI coordinates to window pixels; GL's scissor origin is the bottom-left corner.
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Minecraft minecraft = Minecraft.func_71410_x();
        ScaledResolution scaled = new ScaledResolution(minecraft);
        int scale = scaled.func_78325_e();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // Scales GUI units to pixels and flips y. With scale 2, a window height of 480 and y1=10,
        // y2=50, the scissor starts at y=380 and is 80 pixels tall.
        GL11.glScissor(x1 * scale, minecraft.field_71440_d - y2 * scale,
                Math.max(0, (x2 - x1) * scale), Math.max(0, (y2 - y1) * scale));
    }
    public void disableScissor() { GL11.glDisable(GL11.GL_SCISSOR_TEST); }

    /**
     * Each pushPose must be matched by a popPose, or the transforms leak into later drawing.
     */
    public static final class Pose {
        public void pushPose() { GlStateManager.func_179094_E(); }
        public void popPose() { GlStateManager.func_179121_F(); }
        public void translate(double x, double y, double z) { GlStateManager.func_179137_b(x, y, z); }
        public void scale(float x, float y, float z) { GlStateManager.func_179152_a(x, y, z); }
    }
}
