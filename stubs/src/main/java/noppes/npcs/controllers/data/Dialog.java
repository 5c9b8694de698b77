package noppes.npcs.controllers.data;

import java.util.HashMap;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Stand-in for noppes.npcs.controllers.data.Dialog: only what quabetia calls. */
public class Dialog {
    public int id = -1, quest = -1;
    public String title = "", text = "", sound = "";
    public HashMap<Integer, DialogOption> options = new HashMap<>();
    public Availability availability = new Availability();
    public PlayerMail mail = new PlayerMail();
    public DialogCategory category;

    public Dialog(DialogCategory category) {
        this.category = category;
    }

    /**
     * Only a few of the tags CustomNPCs stores for a dialog are read and written here. Its
     * command, faction changes and display flags are left out.
     */
    public void readNBT(HolderLookup.Provider registries, CompoundTag compound) {
        id = compound.getInt("DialogId");
        title = compound.getString("DialogTitle");
        text = compound.getString("DialogText");
        quest = compound.getInt("DialogQuest");
        sound = compound.getString("DialogSound");
        options.clear();
        ListTag list = compound.getList("Options", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            DialogOption option = new DialogOption();
            option.slot = list.getCompound(i).getInt("OptionSlot");
            option.readNBT(list.getCompound(i).getCompound("Option"));
            options.put(option.slot, option);
        }
        mail.readNBT(compound.getCompound("DialogMail"));
        availability.load(registries, compound);
    }

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putInt("DialogId", id);
        compound.putString("DialogTitle", title);
        compound.putString("DialogText", text);
        compound.putInt("DialogQuest", quest);
        compound.putString("DialogSound", sound);
        ListTag list = new ListTag();
        new TreeMap<>(options).forEach((slot, option) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("OptionSlot", slot);
            entry.put("Option", option.writeNBT());
            list.add(entry);
        });
        compound.put("Options", list);
        compound.put("DialogMail", mail.writeNBT());
        return availability.save(registries, compound);
    }
}
