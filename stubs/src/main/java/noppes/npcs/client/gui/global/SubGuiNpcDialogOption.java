package noppes.npcs.client.gui.global;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// One dialog option: title (field 0), type (button 0), the dialog it leads to (field 1, for a dialog option),
// command (field 4), done (66).
/** Stand-in for noppes.npcs.client.gui.global.SubGuiNpcDialogOption: only what quabetia calls. */
public class SubGuiNpcDialogOption extends GuiNPCInterface {
    public DialogOption option;

    public SubGuiNpcDialogOption(DialogOption option) {
        this.option = option;
        imageWidth = 256;
        imageHeight = 216;
    }

    @Override
    public void init() {
        super.init();
        addLabel("dialog.editoption", guiLeft + 4, guiTop + 6);
        addLabel("gui.title", guiLeft + 4, guiTop + 25);
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 40, guiTop + 20, 196, 20, option.title));
        addLabel("gui.type", guiLeft + 4, guiTop + 50);
        addButton(new GuiButtonNop(this, 0, guiLeft + 40, guiTop + 45, 100, 20, DialogOption.TYPES, option.optionType));
        if (option.optionType == 1) {
            addLabel("dialog.dialog", guiLeft + 4, guiTop + 75);
            addTextField(new GuiTextFieldNop(1, this, guiLeft + 80, guiTop + 70, 60, 20, Integer.toString(option.dialogId)));
        } else if (option.optionType == 4) {
            addLabel("advMode.command", guiLeft + 4, guiTop + 75);
            addTextField(new GuiTextFieldNop(4, this, guiLeft + 80, guiTop + 70, 156, 20, option.command));
        }
        addButton(new GuiButtonNop(this, 66, guiLeft + 82, guiTop + 190, 98, 20, "gui.done"));
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
        if (field.id == 0) option.title = field.getValue();
        else if (field.id == 1) option.dialogId = field.getValue().isBlank() ? -1 : field.getInteger();
        else if (field.id == 4) option.command = field.getValue();
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) {
            option.optionType = button.getValue();
            initGui();
        } else if (button.id == 66) close();
    }
}
