/*
 * Only the title, text, sound and started quest of a dialog are edited here, while the CustomNPCs
 * dialog editor also has controls for its options, availability, faction changes and mail.
 */
package noppes.npcs.client.gui.global;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.select.GuiQuestSelection;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// Title (field 1), text (3), the quest it starts (button 7 chooses, 8 clears), sound (field 2), close (66).
/** Stand-in for noppes.npcs.client.gui.global.GuiDialogEdit: only what quabetia calls. */
public class GuiDialogEdit extends GuiNPCInterface {
    public Dialog dialog;

    public GuiDialogEdit(Dialog dialog) {
        this.dialog = dialog;
        imageWidth = 386;
        imageHeight = 226;
    }

    @Override
    public void init() {
        super.init();
        addLabel("gui.title", guiLeft + 4, guiTop + 8);
        addTextField(new GuiTextFieldNop(1, this, guiLeft + 46, guiTop + 3, 220, 20, dialog.title));
        addLabel("ID " + dialog.id, guiLeft + 272, guiTop + 8);
        addLabel("dialog.dialogtext", guiLeft + 4, guiTop + 30);
        addTextField(new GuiTextFieldNop(3, this, guiLeft + 4, guiTop + 42, 378, 20, dialog.text));
        addLabel("availability.selectquest", guiLeft + 4, guiTop + 100);
        addButton(new GuiButtonNop(this, 7, guiLeft + 4, guiTop + 114, 144, 20, dialog.quest < 0 ? "gui.select" : "#" + dialog.quest));
        addButton(new GuiButtonNop(this, 8, guiLeft + 150, guiTop + 114, 20, 20, "X"));
        addLabel("gui.selectSound", guiLeft + 4, guiTop + 138);
        addTextField(new GuiTextFieldNop(2, this, guiLeft + 4, guiTop + 148, 264, 20, dialog.sound));
        addButton(new GuiButtonNop(this, 66, guiLeft + imageWidth - 22, guiTop, 20, 20, "X"));
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
        if (field.id == 1 && !field.getValue().isBlank()) dialog.title = field.getValue();
        else if (field.id == 2) dialog.sound = field.getValue();
        else if (field.id == 3) dialog.text = field.getValue();
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 7) setSubGui(new GuiQuestSelection(dialog.quest));
        else if (button.id == 8) dialog.quest = -1;
        else if (button.id == 66) onClose();
        if (button.id == 8) initGui();
    }

    @Override
    public void subGuiClosed(Screen subgui) {
        if (subgui instanceof GuiQuestSelection selection && selection.selectedQuest != null) dialog.quest = selection.selectedQuest.id;
    }
}
