package noppes.npcs.client.gui.mainmenu;

import noppes.npcs.client.gui.global.GuiNPCManageFactions;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

/** Stand-in for noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu: only what quabetia calls. */
public class GuiNPCGlobalMainMenu extends GuiNPCInterface {
    private static final int[] IDS = {2, 3, 4, 11, 12, 13, 14, 15, 16};
    private static final String[] LABELS = {"global.banks", "menu.factions", "dialog.dialogs", "quest.quests",
            "global.transport", "global.playerdata", "global.recipes", "global.naturalspawn", "global.linked"};

    public GuiNPCGlobalMainMenu(EntityNPCInterface npc) {
        super(npc);
        imageWidth = 256;
        imageHeight = 217;
    }

    // only the faction manager (3) has a stand-in screen
    @Override
    public void init() {
        super.init();
        for (int i = 0; i < IDS.length; i++) {
            addButton(new GuiButtonNop(this, IDS[i], guiLeft + 85, guiTop + 10 + i * 22, 150, 20, LABELS[i]));
            getButton(IDS[i]).active = IDS[i] == 3;
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 3) {
            GuiNPCManageFactions factions = new GuiNPCManageFactions(npc);
            factions.wrapper.parent = this;
            minecraft.setScreen(factions);
        }
    }
}
