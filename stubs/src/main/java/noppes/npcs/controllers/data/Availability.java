// Stand-in for noppes.npcs.controllers.data.Availability: when a dialog is available (after/before dialogs and quests).
package noppes.npcs.controllers.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class Availability {
    /** Per slot (4): 0 always, 1 after, 2 before the dialog; and the dialog's id. */
    public int[] dialogModes = new int[4];
    public int[] dialogIds = {-1, -1, -1, -1};
    /** Per slot (4): 0 always, 1 after, 2 before, 3 while, 4 not while... the quest; and the quest's id. */
    public int[] questModes = new int[4];
    public int[] questIds = {-1, -1, -1, -1};

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag compound) {
        for (int i = 0; i < 4; i++) {
            String suffix = i == 0 ? "" : Integer.toString(i + 1);
            compound.putInt("AvailabilityDialog" + suffix, dialogModes[i]);
            compound.putInt("AvailabilityDialog" + suffix + "Id", dialogIds[i]);
            compound.putInt("AvailabilityQuest" + suffix, questModes[i]);
            compound.putInt("AvailabilityQuest" + suffix + "Id", questIds[i]);
        }
        return compound;
    }

    public void load(HolderLookup.Provider registries, CompoundTag compound) {
        for (int i = 0; i < 4; i++) {
            String suffix = i == 0 ? "" : Integer.toString(i + 1);
            dialogModes[i] = compound.getInt("AvailabilityDialog" + suffix);
            dialogIds[i] = id(compound, "AvailabilityDialog" + suffix + "Id");
            questModes[i] = compound.getInt("AvailabilityQuest" + suffix);
            questIds[i] = id(compound, "AvailabilityQuest" + suffix + "Id");
        }
    }

    private static int id(CompoundTag compound, String key) {
        return compound.contains(key) ? compound.getInt(key) : -1;
    }
}
