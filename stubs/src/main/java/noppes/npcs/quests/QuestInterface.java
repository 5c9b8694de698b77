package noppes.npcs.quests;

import net.minecraft.nbt.CompoundTag;

/** Stand-in for noppes.npcs.quests.QuestInterface: only what quabetia calls. */
public abstract class QuestInterface {
    public int questId;

    public abstract void readEntityFromNBT(CompoundTag compound);

    public abstract void writeEntityToNBT(CompoundTag compound);
}
