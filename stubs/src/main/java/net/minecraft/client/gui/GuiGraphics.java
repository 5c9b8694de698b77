package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Stand-in for net.minecraft.client.gui.GuiGraphics: records what a frame draws instead of drawing it.
 * Each record has its screen position (the pose applied); draws wholly outside the scissor are not recorded.
 */
public class GuiGraphics {
    /** One thing drawn: kind is text, fill, blit, sprite, item, entity or tooltip. */
    public record Drawn(String kind, String text, int x, int y, int width, int height, int color) {
    }

    /** A text drawn, at its screen position (the pose applied). */
    public record Text(int x, int y, String text, int color) {
    }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The record of this frame, in drawing order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** The texts of this frame (tooltips included), in drawing order: what the console's screen prints. */
    public List<Text> texts() {
        return drawn.stream().filter(d -> d.kind().equals("text") || d.kind().equals("tooltip"))
                .map(d -> new Text(d.x(), d.y(), d.text(), d.color())).toList();
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public PoseStack m_280168_() {
        return pose();
    }

    public MultiBufferSource.BufferSource m_280091_() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public void m_280262_() {
        flush();
    }

    public void m_286007_(Runnable drawing) {
        flush();
        drawing.run();
        flush();
    }

    /** Pushes a clip rectangle in screen coordinates, within the one before it. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        int[] outer = scissors.peek();
        if (outer != null) {
            minX = Math.max(minX, outer[0]);
            minY = Math.max(minY, outer[1]);
            maxX = Math.max(minX, Math.min(maxX, outer[2]));
            maxY = Math.max(minY, Math.min(maxY, outer[3]));
        }
        scissors.push(new int[] {minX, minY, maxX, maxY});
    }

    public void m_280588_(int minX, int minY, int maxX, int maxY) {
        enableScissor(minX, minY, maxX, maxY);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public void m_280618_() {
        disableScissor();
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // Nothing is painted, unlike Minecraft's fill; the corners may come in either order and
        // are recorded as the top-left corner with a positive size.
        record("fill", "", Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY),
                color);
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
        fill(minX, minY, maxX, maxY, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
        renderOutline(x, y, width, height, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text(font, Font.strip(text), x, y, color, dropShadow);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getVisualOrderText(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, dropShadow);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color, dropShadow);
    }

    /** Styled text: recorded in the colour of its first character's style, if it has one. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder plain = new StringBuilder();
        int[] shown = {color};
        text.accept((position, style, codePoint) -> {
            if (plain.isEmpty() && style.getColor() != null) shown[0] = color & 0xFF000000 | style.getColor().getValue();
            plain.appendCodePoint(codePoint);
            return true;
        });
        return text(font, Font.strip(plain.toString()), x, y, shown[0], dropShadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color, dropShadow);
    }

    private int text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text.isEmpty()) return x;
        int opaque = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        record("text", text, x, y, font.width(text), font.lineHeight, opaque);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        drawCenteredString(font, text, x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text, x, y, color);
    }

    /** Draws the text word-wrapped to the width, a line every lineHeight pixels. */
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderTooltip(font, List.of(text.getVisualOrderText()), mouseX, mouseY);
    }

    /** Tooltip lines beside the mouse, kept on the screen as the default positioner does. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        // Minecraft's method also draws the tooltip's background and border; here only the text of
        // each line is recorded, in white whatever its style.
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int height = lines.size() == 1 ? 8 : 2 + lines.size() * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth()) x = Math.max(mouseX - 24 - width, 4);
        if (y + height + 3 > guiHeight()) y = guiHeight() - height - 3;
        for (int i = 0; i < lines.size(); i++) {
            String line = Font.plain(lines.get(i));
            record("tooltip", line, x, y + i * 10 + (i > 0 ? 2 : 0), font.width(line), font.lineHeight, 0xFFFFFFFF);
        }
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        renderTooltip(font, text, mouseX, mouseY);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // Nothing is drawn: the texture coordinates and texture size are ignored, and only the
        // texture's name and the target rectangle are recorded.
        record("blit", String.valueOf(texture), x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("sprite", String.valueOf(sprite), x, y, width, height, 0xFFFFFFFF);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        // Minecraft renders the item's model; here only the stack's string form is recorded, in a
        // 16-pixel square, and an empty stack gives nothing.
        if (!stack.isEmpty()) record("item", String.valueOf(stack), x, y, 16, 16, 0xFFFFFFFF);
    }

    /** Records a drawn entity (InventoryScreen's preview) at the pose's origin. */
    public void recordEntity(String name) {
        record("entity", name, 0, 0, 0, 0, 0xFFFFFFFF);
    }

    private void record(String kind, String text, float x, float y, float width, float height, int color) {
        // Only the two corners go through the pose, so a rotated draw is recorded as its
        // axis-aligned box; the scissor only decides whether a record is kept and never trims it,
        // where Minecraft clips the drawn pixels.
        Vector3f from = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        Vector3f to = pose.last().pose().transformPosition(new Vector3f(x + width, y + height, 0));
        float minX = Math.min(from.x, to.x), minY = Math.min(from.y, to.y);
        float maxX = Math.max(from.x, to.x), maxY = Math.max(from.y, to.y);
        int[] clip = scissors.peek();
        if (clip != null && !(minX < clip[2] && maxX >= clip[0] && minY < clip[3] && maxY >= clip[1])) return;
        drawn.add(new Drawn(kind, text, Math.round(minX), Math.round(minY), Math.round(maxX - minX),
                Math.round(maxY - minY), color));
    }
}
