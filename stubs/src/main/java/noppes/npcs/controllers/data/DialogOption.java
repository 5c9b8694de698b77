package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;

/** Stand-in for noppes.npcs.controllers.data.DialogOption: only what quabetia calls. */
public class DialogOption {
    public int slot = -1, dialogId = -1, optionType = 2;
    public String title = "Talk";

    /**
     * Reads no colour or command, which the real DialogOption also loads.
     */
    public void readNBT(CompoundTag compound) {
        title = compound.getString("Title");
        dialogId = compound.getInt("Dialog");
        optionType = compound.getInt("OptionType");
    }

    public CompoundTag writeNBT() {
        CompoundTag compound = new CompoundTag();
        compound.putString("Title", title);
        compound.putInt("Dialog", dialogId);
        compound.putInt("OptionType", optionType);
        return compound;
    }
}
