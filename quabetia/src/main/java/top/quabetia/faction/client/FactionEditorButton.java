/*
 * A button drawn in one of two modes. In preview mode it is inactive, skips the normal button
 * background, and shows a translated heading above the faction's flag. The flag string comes from
 * the "Flag" entry of the faction's visual tag and goes to FactionScreen.drawFlag. Otherwise it is
 * a clickable button whose translated label is word-wrapped into centred lines.
 */
package top.quabetia.faction.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import noppes.npcs.controllers.data.Faction;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

import top.quabetia.faction.FactionVisual;

public final class FactionEditorButton extends GuiButtonNop {
    private final Faction faction;
    private final boolean preview;

    public FactionEditorButton(IGuiInterface parent, int id, int x, int y, int w, int h, Faction faction, boolean preview) {
        super(parent, id, x, y, w, h, "");
        this.faction = faction;
        this.preview = preview;
        // Making preview buttons inactive stops them from reacting to clicks.
        if (preview) active = false;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        if (!preview) super.renderWidget(g, mx, my, partial);
        int x = getX(), y = getY();
        Font font = Minecraft.getInstance().font;
        if (preview) {
            g.drawCenteredString(font, I18n.get("quabetia.faction.flag"), x + getWidth() / 2, y + 5, 0xFFFFFF);
            // The cast requires the Faction to also implement FactionVisual. The flag box is inset
            // 5 pixels on each side and starts 19 pixels down, below the heading, so a 100x60
            // button gets a 90x35 flag area.
            FactionScreen.drawFlag(g, ((FactionVisual) faction).quabetia$visual().getString("Flag"), x + 5, y + 19, getWidth() - 10, getHeight() - 25);
        } else {
            String label = I18n.get("quabetia.faction.visual_editor");
            List<FormattedCharSequence> lines = font.split(Component.literal(label), getWidth() - 4);
            // Each wrapped line is centred by half its leftover width and placed 10 pixels below
            // the one before.
            for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i), x + (getWidth() - font.width(lines.get(i))) / 2, y + 5 + i * 10, 0xFFFFFF, false);
        }
    }
}
