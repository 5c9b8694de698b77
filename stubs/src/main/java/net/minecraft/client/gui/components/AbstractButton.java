/*
 * Clicks and Enter, Space or keypad Enter press the button; labels wider than it are neither
 * clipped nor scrolled, unlike in the game.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/** Stand-in for net.minecraft.client.gui.components.AbstractButton: only what quabetia calls. */
public abstract class AbstractButton extends AbstractWidget {
    private static final ResourceLocation BUTTON = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation DISABLED = ResourceLocation.withDefaultNamespace("widget/button_disabled");
    private static final ResourceLocation HIGHLIGHTED =
            ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // No press sound plays here, unlike the game.
        if (!isActive() || (key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_SPACE && key != GLFW.GLFW_KEY_KP_ENTER)) return false;
        onPress();
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation sprite = !isActive() ? DISABLED : isHoveredOrFocused() ? HIGHLIGHTED : BUTTON;
        graphics.blitSprite(sprite, getX(), getY(), width, height);
        renderString(graphics, Minecraft.getInstance().font, isActive() ? 0xFFFFFF : 0xA0A0A0);
    }

    public void renderString(GuiGraphics graphics, Font font, int color) {
        m_280139_(graphics, font, color);
    }

    public void m_280139_(GuiGraphics graphics, Font font, int color) {
        graphics.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, color);
    }
}
