package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Stand-in for net.minecraft.client.gui.components.Renderable: render calls m_88315_, which holds the body. */
public interface Renderable {
    default void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
