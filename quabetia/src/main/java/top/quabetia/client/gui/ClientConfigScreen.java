/*
 * Client settings screen with a single toggle for the replaceNpcLines option and a button that
 * leads back to the screen it was opened from. The toggle writes each change through
 * ClientConfig.setReplaceNpcLines as soon as it changes, so the screen holds no pending state of
 * its own.
 */
package top.quabetia.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import top.quabetia.config.ClientConfig;

public final class ClientConfigScreen extends Screen {
    private final Screen parent;

    public ClientConfigScreen(Screen parent) {
        super(Component.m_237115_("quabetia.config.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The width is capped at 360 and keeps 20 pixels of margin on each side of narrow windows.
        // For example, a 300-wide screen gives 260, placed at x = (300 - 260) / 2 = 20.
        int buttonWidth = Math.min(360, f_96543_ - 40);
        // The starting value is read from ClientConfig.replaceNpcLines each time the widgets are
        // built.
        m_142416_(CycleButton.m_168916_(ClientConfig.replaceNpcLines)
                .m_232498_(value -> Tooltip.m_257550_(Component.m_237115_("quabetia.config.replaceNpcLines.tooltip")))
                .m_168936_((f_96543_ - buttonWidth) / 2, f_96544_ / 2 - 10, buttonWidth, 20,
                        Component.m_237115_("quabetia.config.replaceNpcLines"),
                        (button, enabled) -> ClientConfig.setReplaceNpcLines(enabled)));

        // The done button calls the overridden close method below, so both routes end on the same
        // screen.
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 28, 200, 20)
                .m_253136_());
    }

    @Override
    public void m_7379_() {
        // Hands control back to the screen given to the constructor.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // The title is centred 20 pixels from the top in white. It is drawn after the background
        // and before super, so widgets paint over it.
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
