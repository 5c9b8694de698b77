/*
 * Draws each line with the supplied text's styles only while its characters equal the area's,
 * plainly otherwise; the prefixed methods forward to inherited selection calls.
 */
package top.cnpcplus.text.client;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.client.gui.util.GuiTextArea;

import top.cnpcplus.text.StyledText;
import top.cnpcplus.transport.client.TextAreaSelectionAccess;

/** Stand-in for top.cnpcplus.text.client.StyledTextArea: only what quabetia calls. */
public class StyledTextArea extends GuiTextArea implements TextAreaSelectionAccess {
    private final Supplier<StyledText> styled;

    // edits the text's characters; draws them with the styles of styled.get()
    public StyledTextArea(int id, int x, int y, int width, int height, StyledText text, Supplier<StyledText> styled) {
        super(id, x, y, width, height, text.text());
        this.styled = styled;
    }

    @Override
    protected void drawLine(GuiGraphics g, int from, int to, int lineX, int lineY) {
        if (!styled.get().text().equals(getText())) super.drawLine(g, from, to, lineX, lineY);
        else g.drawString(Minecraft.getInstance().font, styled.get().component(from, to), lineX, lineY, 0xE0E0E0, false);
    }

    @Override
    public int cnpcplus$selectionStart() {
        return selectionStart();
    }

    @Override
    public int cnpcplus$selectionPos(double mouseX, double mouseY) {
        return getSelectionPos((int) mouseX, (int) mouseY);
    }

    @Override
    public void cnpcplus$select(int start, int end, int cursor) {
        select(start, end, cursor);
    }
}
