package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;

/** Stand-in for noppes.npcs.controllers.data.DialogOption: only what quabetia calls. */
public class DialogOption {
    /** optionType values: 0 quit, 1 dialog, 2 disabled, 3 role, 4 command. */
    public static final String[] TYPES = {"gui.close", "dialog.dialog", "gui.disabled", "menu.role", "tile.commandBlock.name"};

    public int slot = -1;
    public int dialogId = -1;
    public String title = "Talk";
    public int optionType = 2;
    public int optionColor = 0xE0E0E0;
    public String command = "";

    public void readNBT(CompoundTag compound) {
        title = compound.getString("Title");
        dialogId = compound.getInt("Dialog");
        optionColor = compound.getInt("DialogColor");
        optionType = compound.getInt("OptionType");
        command = compound.getString("DialogCommand");
    }

    public CompoundTag writeNBT() {
        CompoundTag compound = new CompoundTag();
        compound.putString("Title", title);
        compound.putInt("Dialog", dialogId);
        compound.putInt("DialogColor", optionColor);
        compound.putInt("OptionType", optionType);
        compound.putString("DialogCommand", command);
        return compound;
    }
}
