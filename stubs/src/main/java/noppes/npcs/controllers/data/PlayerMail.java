// Stand-in for noppes.npcs.controllers.data.PlayerMail: the mail a dialog or quest sends; TimePast is counted at each save.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.QuestController;

/**
 * Keeps no message or items, unlike the real PlayerMail, which stores and saves both.
 */
public class PlayerMail {
    public String sender = "", subject = "";
    public long time = System.currentTimeMillis();
    public int questId = -1;

    public void readNBT(CompoundTag compound) {
        sender = compound.getString("Sender");
        subject = compound.getString("Subject");
        time = compound.getLong("Time");
        questId = compound.contains("MailQuest") ? compound.getInt("MailQuest") : -1;
    }

    public CompoundTag writeNBT() {
        CompoundTag compound = new CompoundTag();
        compound.putString("Sender", sender);
        compound.putString("Subject", subject);
        compound.putLong("Time", time);
        compound.putLong("TimePast", System.currentTimeMillis() - time);
        compound.putInt("MailQuest", questId);
        Quest quest = QuestController.instance.get(questId);
        if (quest != null) compound.putString("MailQuestTitle", quest.title);
        return compound;
    }
}
