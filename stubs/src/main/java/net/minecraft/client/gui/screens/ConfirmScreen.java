/*
 * Yes sends true, and No or Escape false, to the callback; the buttons stay at a sixth of the
 * height plus 96, where the game moves them below long messages.
 */
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/** Stand-in for net.minecraft.client.gui.screens.ConfirmScreen: a title, a message, Yes and No. */
public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void m_7856_() {
        int y = height / 6 + 96;
        addRenderableWidget(Button.builder(CommonComponents.GUI_YES, b -> callback.accept(true))
                .bounds(width / 2 - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_NO, b -> callback.accept(false))
                .bounds(width / 2 + 5, y, 150, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
        int y = 90;
        for (FormattedCharSequence line : font.split(message, width - 50)) {
            graphics.drawString(font, line, width / 2 - font.width(line) / 2, y, 0xFFFFFF, true);
            y += font.lineHeight;
        }
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            callback.accept(false);
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }
}
