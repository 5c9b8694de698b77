/*
 * Client-only subscriber that draws the current overlay message after the GUI renders. The message
 * is centred horizontally, 72 pixels above the bottom, on a translucent black box. The class also
 * offers a hook that registers the client config screen.
 */
package top.quabetia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import top.quabetia.client.gui.ClientConfigScreen;

@EventBusSubscriber(modid = "quabetia", value = Dist.CLIENT)
public final class MessageOverlayRenderer {
    private MessageOverlayRenderer() {
    }

    /**
     * Registers a factory so the mod list's config button opens ClientConfigScreen, with the
     * screen it came from as the parent.
     */
    public static void registerConfigScreen(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mod, parent) -> new ClientConfigScreen(parent));
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        String text = ClientMessageOverlay.current();
        if (text.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics graphics = event.getGuiGraphics();
        int width = mc.font.width(text);
        int x = (graphics.guiWidth() - width) / 2;
        int y = graphics.guiHeight() - 72;
        // The box pads the text by 4 pixels on each side and reaches y+12, enough for one font
        // line.
        graphics.fill(x - 4, y - 4, x + width + 4, y + 12, 0xAA000000);
        graphics.drawString(mc.font, text, x, y, 0xFFFFFF);
    }
}
