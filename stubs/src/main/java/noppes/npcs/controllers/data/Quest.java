package noppes.npcs.controllers.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.quests.QuestDialog;
import noppes.npcs.quests.QuestInterface;
import noppes.npcs.quests.QuestManual;

/** Stand-in for noppes.npcs.controllers.data.Quest: only what quabetia calls. */
public class Quest {
    /** type values (EnumQuestType): item, dialog, kill, location, area kill, manual. */
    public static final String[] TYPES = {"quest.item", "quest.dialog", "quest.kill", "quest.location", "quest.areakill", "quest.manual"};

    public int id = -1;
    public int type;
    public String title = "";
    public String logText = "";
    public String completeText = "";
    public String completerNpc = "";
    public int nextQuestid = -1;
    public String nextQuestTitle = "";
    /** 0: hand in at the completer NPC, 1: instant. */
    public int completion;
    public int repeat;
    public String command = "";
    public QuestCategory category;
    public QuestInterface questInterface = new QuestManual();

    public Quest(QuestCategory category) {
        this.category = category;
    }

    /** Sets the type and gives the quest a new, empty task of that type. */
    public void setType(int type) {
        this.type = type;
        questInterface = type == 1 ? new QuestDialog() : new QuestManual();
        questInterface.questId = id;
    }

    public void readNBT(HolderLookup.Provider registries, CompoundTag compound) {
        id = compound.getInt("Id");
        title = compound.getString("Title");
        logText = compound.getString("QuestText");
        completeText = compound.getString("CompleteText");
        completerNpc = compound.getString("CompleterNpc");
        nextQuestid = compound.getInt("NextQuestId");
        nextQuestTitle = compound.getString("NextQuestTitle");
        completion = compound.getInt("QuestCompletion");
        repeat = compound.getInt("QuestRepeat");
        command = compound.getString("QuestCommand");
        setType(compound.getInt("Type"));
        questInterface.readEntityFromNBT(compound);
    }

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putInt("Id", id);
        compound.putInt("Type", type);
        compound.putString("Title", title);
        compound.putString("QuestText", logText);
        compound.putString("CompleteText", completeText);
        compound.putString("CompleterNpc", completerNpc);
        compound.putInt("NextQuestId", nextQuestid);
        compound.putString("NextQuestTitle", nextQuestTitle);
        compound.putInt("QuestCompletion", completion);
        compound.putInt("QuestRepeat", repeat);
        compound.putString("QuestCommand", command);
        questInterface.writeEntityToNBT(compound);
        return compound;
    }
}
