// Stand-in for noppes.npcs.controllers.data.Availability: when a dialog is available (after/before dialogs, quests).
package noppes.npcs.controllers.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * Keeps only the dialog and quest slots, while CustomNPCs' availability also checks factions, day
 * time, scoreboard and player level.
 */
public class Availability {
    // "AvailabilityDialog", "AvailabilityDialogId", ..."AvailabilityQuest4Id": mode (0 always) and id per slot
    private final CompoundTag data = new CompoundTag();

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag compound) {
        for (String type : new String[]{"Dialog", "Quest"}) {
            for (String slot : new String[]{"", "2", "3", "4"}) {
                String key = "Availability" + type + slot;
                compound.putInt(key, data.getInt(key));
                compound.putInt(key + "Id", data.contains(key + "Id") ? data.getInt(key + "Id") : -1);
            }
        }
        return compound;
    }

    public void load(HolderLookup.Provider registries, CompoundTag compound) {
        save(registries, new CompoundTag()).getAllKeys().forEach(key -> data.putInt(key, compound.contains(key) ? compound.getInt(key) : key.endsWith("Id") ? -1 : 0));
    }
}
