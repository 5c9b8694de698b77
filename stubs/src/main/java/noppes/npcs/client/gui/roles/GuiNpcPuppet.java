/*
 * Shows only a name label and a Done button, unlike CustomNPCs, whose screen edits the puppet's
 * part rotations.
 */
package noppes.npcs.client.gui.roles;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

/** Stand-in for noppes.npcs.client.gui.roles.GuiNpcPuppet: only what quabetia calls. */
public class GuiNpcPuppet extends GuiNPCInterface {
    public GuiNpcPuppet(Screen parent, EntityCustomNpc npc) {
        super(npc);
        wrapper.parent = parent;
        imageWidth = 400;
    }

    @Override
    public void init() {
        super.init();
        addLabel(npc.display.getName(), guiLeft + 8, guiTop + 14);
        addButton(new GuiButtonNop(this, 66, guiLeft + 346, guiTop + 196, 50, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 66) onClose();
    }
}
