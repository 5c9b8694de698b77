package noppes.npcs.quests;

import java.util.HashMap;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Stand-in for noppes.npcs.quests.QuestDialog: only what quabetia calls. */
public class QuestDialog extends QuestInterface {
    // slot (0..2) to the id of the dialog to read
    public HashMap<Integer, Integer> dialogs = new HashMap<>();

    /**
     * Keeps only the slot map; the real quest also checks which dialogs the player read.
     */
    @Override
    public void readEntityFromNBT(CompoundTag compound) {
        dialogs.clear();
        compound.getList("QuestDialogs", Tag.TAG_COMPOUND).forEach(t -> dialogs.put(((CompoundTag) t).getInt("Slot"), ((CompoundTag) t).getInt("Integer")));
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
