/*
 * Button with a flat grey face, a one-pixel bevel built from filled rectangles and centred dark
 * label text, replacing the inherited widget drawing.
 */
package top.quabetia.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class GreyButton extends Button {
    public GreyButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.f_252438_);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int face = m_198029_() ? 0xFFB5B5B5 : 0xFF9E9E9E;
        // Later rectangles overwrite earlier ones. The face fills the whole box, then light top
        // and left edges and dark bottom and right edges give a raised look. At the corners,
        // whichever edge is drawn last wins.
        graphics.m_280509_(x, y, x + m_5711_(), y + m_93694_(), face);
        graphics.m_280509_(x, y, x + m_5711_(), y + 1, 0xFFD2D2D2);
        graphics.m_280509_(x, y, x + 1, y + m_93694_(), 0xFFD2D2D2);
        graphics.m_280509_(x, y + m_93694_() - 1, x + m_5711_(), y + m_93694_(), 0xFF666666);
        graphics.m_280509_(x + m_5711_() - 1, y, x + m_5711_(), y + m_93694_(), 0xFF666666);
        // The text is centred at half the width and moved down by (height - 8) / 2. For example, a
        // 20-pixel-high button places it 6 pixels below its top.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + m_5711_() / 2, y + (m_93694_() - 8) / 2, 0xFF484848);
    }
}
