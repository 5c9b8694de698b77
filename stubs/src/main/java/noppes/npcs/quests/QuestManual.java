// Stand-in for noppes.npcs.quests.QuestManual: the task of quest types other than dialog (none of their data is used).
package noppes.npcs.quests;

import net.minecraft.nbt.CompoundTag;

public class QuestManual extends QuestInterface {
    @Override
    public void readEntityFromNBT(CompoundTag compound) {
    }

    @Override
    public void writeEntityToNBT(CompoundTag compound) {
    }
}
