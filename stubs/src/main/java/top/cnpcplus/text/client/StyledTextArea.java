package top.cnpcplus.text.client;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.client.gui.util.GuiTextArea;

import top.cnpcplus.text.StyledText;
import top.cnpcplus.transport.client.TextAreaSelectionAccess;

// A GuiTextArea that draws its text with the styles of a StyledText.
/** Stand-in for top.cnpcplus.text.client.StyledTextArea: only what quabetia calls. */
public class StyledTextArea extends GuiTextArea implements TextAreaSelectionAccess {
    private final Supplier<StyledText> styled;

    /** The area edits the text's plain characters; styled gives the current styled text to draw. */
    public StyledTextArea(int id, int x, int y, int width, int height, StyledText text, Supplier<StyledText> styled) {
        super(id, x, y, width, height, text.text());
        this.styled = styled;
    }

    @Override
    protected void drawLine(GuiGraphics g, int start, int end, int lineX, int lineY) {
        StyledText value = styled.get();
        if (value == null || !value.text().equals(getText())) super.drawLine(g, start, end, lineX, lineY);
        else g.drawString(Minecraft.getInstance().font, value.component(start, end), lineX, lineY, 0xE0E0E0, false);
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
