/*
 * Holds an editable copy of one CustomNPCs dialog or quest next to the saved tag it came from, so
 * edits can be compared with that tag. Exactly one of dialog and quest is non-null, chosen by the
 * constructor used, and the accessors branch on it. accept() reloads the copy from a newly saved
 * tag and makes that tag the new baseline.
 */
package top.quabetia.story;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.quests.QuestInterface;

public final class StoryDraft {
    public final HolderLookup.Provider lookup;
    public final Dialog dialog;
    public final Quest quest;
    public CompoundTag baseline;
    public boolean saving;
    public int token;
    /**
     * Last QuestInterface seen per quest type, so switching a quest's type away and back can bring
     * back the earlier objective object.
     */
    private final Map<Integer, QuestInterface> types = new HashMap<>();

    public StoryDraft(HolderLookup.Provider registries, Dialog source) {
        lookup = registries;
        quest = null;
        dialog = new Dialog(source.category);
        baseline = source.save(registries, new CompoundTag());
        // Loading from a copy means nothing readNBT does can alter baseline.
        dialog.readNBT(registries, baseline.copy());
    }

    public StoryDraft(HolderLookup.Provider registries, Quest source) {
        lookup = registries;
        dialog = null;
        quest = new Quest(source.category);
        baseline = source.save(registries, new CompoundTag());
        quest.readNBT(registries, baseline.copy());
        rememberType();
    }

    public boolean isQuest() {
        return quest != null;
    }

    public int id() {
        return isQuest() ? quest.id : dialog.id;
    }

    public int category() {
        return isQuest() ? quest.category.id : dialog.category.id;
    }

    public String categoryName() {
        return isQuest() ? quest.category.title : dialog.category.title;
    }

    public String title() {
        return isQuest() ? quest.title : dialog.title;
    }

    public CompoundTag snapshot() {
        return isQuest() ? quest.save(lookup, new CompoundTag()) : dialog.save(lookup, new CompoundTag());
    }

    public boolean dirty() {
        // A negative id always counts as dirty. Otherwise both tags are compared after stable()
        // strips the two mail fields from each.
        return id() < 0 || !stable(snapshot()).equals(stable(baseline));
    }

    public static CompoundTag stable(CompoundTag input) {
        CompoundTag value = input.copy();
        for (String key : List.of("DialogMail", "QuestMail")) {
            if (value.contains(key, Tag.TAG_COMPOUND)) {
                CompoundTag mail = value.getCompound(key);
                mail.remove("TimePast");
                mail.remove("MailQuestTitle");
            }
        }
        return value;
    }

    public void rememberType() {
        if (isQuest())
            types.put(quest.type, quest.questInterface);
    }

    public void restoreType() {
        // Only for quest drafts. Whichever interface ends up in place is given the quest's id
        // before being cached again.
        QuestInterface cached = types.get(quest.type);
        if (cached != null)
            quest.questInterface = cached;
        quest.questInterface.questId = quest.id;
        rememberType();
    }

    public void accept(CompoundTag saved) {
        if (isQuest())
            quest.readNBT(lookup, saved.copy());
        else
            dialog.readNBT(lookup, saved.copy());
        baseline = saved.copy();
        saving = false;
        rememberType();
    }
}
