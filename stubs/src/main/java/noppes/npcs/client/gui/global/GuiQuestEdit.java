/*
 * Only the title, type, completion and next quest of a quest are edited here, while the CustomNPCs
 * quest editor also sets objectives, rewards and faction options.
 */
package noppes.npcs.client.gui.global;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.select.GuiQuestSelection;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// Title (field 1), type (button 6), completion (10; the NPC in field 2), next quest (11 chooses, 12 clears), close (66).
/** Stand-in for noppes.npcs.client.gui.global.GuiQuestEdit: only what quabetia calls. */
public class GuiQuestEdit extends GuiNPCInterface {
    private static final String[] TYPES = {"quest.item", "quest.dialog", "quest.kill", "quest.location", "quest.areakill", "quest.manual"};
    public Quest quest;

    public GuiQuestEdit(Quest quest) {
        this.quest = quest;
        imageWidth = 386;
        imageHeight = 226;
    }

    @Override
    public void init() {
        super.init();
        addLabel("gui.title", guiLeft + 4, guiTop + 8);
        addTextField(new GuiTextFieldNop(1, this, guiLeft + 46, guiTop + 3, 220, 20, quest.title));
        addLabel("ID " + quest.id, guiLeft + 272, guiTop + 8);
        addLabel("gui.type", guiLeft + 4, guiTop + 93);
        addButton(new GuiButtonNop(this, 6, guiLeft + 90, guiTop + 88, 70, 20, TYPES, quest.type));
        addLabel("quest.completewith", guiLeft + 4, guiTop + 115);
        addButton(new GuiButtonNop(this, 10, guiLeft + 90, guiTop + 110, 70, 20, new String[]{"quest.npc", "quest.instant"}, quest.completion));
        if (quest.completion == 0) addTextField(new GuiTextFieldNop(2, this, guiLeft + 162, guiTop + 110, 106, 20, quest.completerNpc));
        addLabel("quest.next", guiLeft + 4, guiTop + 137);
        addButton(new GuiButtonNop(this, 11, guiLeft + 90, guiTop + 132, 150, 20, quest.nextQuestid < 0 ? "gui.select" : quest.nextQuestTitle));
        addButton(new GuiButtonNop(this, 12, guiLeft + 242, guiTop + 132, 20, 20, "X"));
        addButton(new GuiButtonNop(this, 66, guiLeft + imageWidth - 22, guiTop, 20, 20, "X"));
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
        if (field.id == 1 && !field.getValue().isBlank()) quest.title = field.getValue();
        else if (field.id == 2) quest.completerNpc = field.getValue();
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 6) quest.setType(button.getValue());
        else if (button.id == 10) quest.completion = button.getValue();
        else if (button.id == 11) setSubGui(new GuiQuestSelection(quest.nextQuestid));
        else if (button.id == 12) selected(-1, "");
        else if (button.id == 66) onClose();
        if (button.id == 6 || button.id == 10 || button.id == 12) initGui();
    }

    public void selected(int id, String name) {
        quest.nextQuestid = id;
        quest.nextQuestTitle = name;
    }

    @Override
    public void subGuiClosed(Screen subgui) {
        if (subgui instanceof GuiQuestSelection s && s.selectedQuest != null) selected(s.selectedQuest.id, s.selectedQuest.title);
    }
}
