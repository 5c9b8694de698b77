package noppes.npcs.client.gui.global;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// Title (field 0), type (button 0), the dialog a dialog option leads to (field 1), done (66).
/** Stand-in for noppes.npcs.client.gui.global.SubGuiNpcDialogOption: only what quabetia calls. */
public class SubGuiNpcDialogOption extends GuiNPCInterface {
    private static final String[] TYPES = {"gui.close", "dialog.dialog", "gui.disabled", "menu.role", "tile.commandBlock.name"};
    public DialogOption option;

    public SubGuiNpcDialogOption(DialogOption option) {
        this.option = option;
    }

    @Override
    public void init() {
        super.init();
        addLabel("gui.title", guiLeft + 4, guiTop + 25);
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 40, guiTop + 20, 156, 20, option.title));
        addButton(new GuiButtonNop(this, 0, guiLeft + 40, guiTop + 45, 100, 20, TYPES, option.optionType));
        // The target dialog is typed in as a number here, whereas CustomNPCs picks it from a
        // dialog selection screen.
        if (option.optionType == 1) addTextField(new GuiTextFieldNop(1, this, guiLeft + 40, guiTop + 70, 60, 20, "" + option.dialogId));
        addButton(new GuiButtonNop(this, 66, guiLeft + 50, guiTop + 196, 98, 20, "gui.done"));
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
        if (field.id == 0) option.title = field.getValue();
        else option.dialogId = field.getInteger();
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) option.optionType = button.getValue();
        if (button.id == 0) initGui();
        else onClose();
    }
}
