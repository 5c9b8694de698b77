package noppes.npcs.quests;

import java.util.HashMap;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Stand-in for noppes.npcs.quests.QuestDialog: only what quabetia calls. */
public class QuestDialog extends QuestInterface {
    /** Slot (0..2) to the id of the dialog the player must read. */
    public HashMap<Integer, Integer> dialogs = new HashMap<>();

    @Override
    public void readEntityFromNBT(CompoundTag compound) {
        dialogs.clear();
        ListTag list = compound.getList("QuestDialogs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            dialogs.put(list.getCompound(i).getInt("Slot"), list.getCompound(i).getInt("Integer"));
        }
    }

    @Override
    public void writeEntityToNBT(CompoundTag compound) {
        ListTag list = new ListTag();
        new TreeMap<>(dialogs).forEach((slot, dialog) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            entry.putInt("Integer", dialog);
            list.add(entry);
        });
        compound.put("QuestDialogs", list);
    }
}
