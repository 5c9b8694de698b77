package noppes.npcs.controllers.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.quests.QuestDialog;
import noppes.npcs.quests.QuestInterface;
import noppes.npcs.quests.QuestManual;

/** Stand-in for noppes.npcs.controllers.data.Quest: only what quabetia calls. */
public class Quest {
    // type: 0 item, 1 dialog, 2 kill, 3 location, 4 area kill, 5 manual; completion: 0 at the completer NPC, 1 instant
    public int id = -1, type, nextQuestid = -1, completion;
    public String title = "", completerNpc = "", nextQuestTitle = "";
    public QuestCategory category;
    public QuestInterface questInterface = new QuestManual();
    public PlayerMail mail = new PlayerMail();

    public Quest(QuestCategory category) {
        this.category = category;
    }

    public void setType(int type) {
        this.type = type;
        // Only the dialog type gets its own class and every other type becomes a manual quest,
        // while CustomNPCs has separate item, kill and location quest classes.
        questInterface = type == 1 ? new QuestDialog() : new QuestManual();
        questInterface.questId = id;
    }

    public void readNBT(HolderLookup.Provider registries, CompoundTag compound) {
        id = compound.getInt("Id");
        title = compound.getString("Title");
        completerNpc = compound.getString("CompleterNpc");
        nextQuestid = compound.getInt("NextQuestId");
        nextQuestTitle = compound.getString("NextQuestTitle");
        completion = compound.getInt("QuestCompletion");
        mail.readNBT(compound.getCompound("QuestMail"));
        setType(compound.getInt("Type"));
        questInterface.readEntityFromNBT(compound);
    }

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putInt("Id", id);
        compound.putInt("Type", type);
        compound.putString("Title", title);
        compound.putString("CompleterNpc", completerNpc);
        compound.putInt("NextQuestId", nextQuestid);
        compound.putString("NextQuestTitle", nextQuestTitle);
        compound.putInt("QuestCompletion", completion);
        compound.put("QuestMail", mail.writeNBT());
        questInterface.writeEntityToNBT(compound);
        return compound;
    }
}
