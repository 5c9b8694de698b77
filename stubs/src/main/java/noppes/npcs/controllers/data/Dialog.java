package noppes.npcs.controllers.data;

import java.util.HashMap;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Stand-in for noppes.npcs.controllers.data.Dialog: only what quabetia calls. */
public class Dialog {
    public int id = -1;
    public String title = "";
    public String text = "";
    /** The quest this dialog starts, or -1. */
    public int quest = -1;
    public String sound = "";
    public String command = "";
    public HashMap<Integer, DialogOption> options = new HashMap<>();
    public Availability availability = new Availability();
    public boolean hideNPC;
    public boolean showWheel;
    public boolean disableEsc;
    public DialogCategory category;

    public Dialog(DialogCategory category) {
        this.category = category;
    }

    public void readNBT(HolderLookup.Provider registries, CompoundTag compound) {
        id = compound.getInt("DialogId");
        title = compound.getString("DialogTitle");
        text = compound.getString("DialogText");
        quest = compound.getInt("DialogQuest");
        sound = compound.getString("DialogSound");
        command = compound.getString("DialogCommand");
        options.clear();
        ListTag list = compound.getList("Options", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            DialogOption option = new DialogOption();
            option.slot = entry.getInt("OptionSlot");
            option.readNBT(entry.getCompound("Option"));
            options.put(option.slot, option);
        }
        availability.load(registries, compound);
        hideNPC = compound.getBoolean("DialogHideNPC");
        showWheel = compound.getBoolean("DialogShowWheel");
        disableEsc = compound.getBoolean("DialogDisableEsc");
    }

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putInt("DialogId", id);
        compound.putString("DialogTitle", title);
        compound.putString("DialogText", text);
        compound.putInt("DialogQuest", quest);
        compound.putString("DialogSound", sound);
        compound.putString("DialogCommand", command);
        ListTag list = new ListTag();
        new TreeMap<>(options).forEach((slot, option) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("OptionSlot", slot);
            entry.put("Option", option.writeNBT());
            list.add(entry);
        });
        compound.put("Options", list);
        availability.save(registries, compound);
        compound.putBoolean("DialogHideNPC", hideNPC);
        compound.putBoolean("DialogShowWheel", showWheel);
        compound.putBoolean("DialogDisableEsc", disableEsc);
        return compound;
    }
}
