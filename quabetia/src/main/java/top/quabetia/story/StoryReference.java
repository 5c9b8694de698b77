/*
 * Describes one link between story entries and reads or writes it in three forms: raw quest or
 * dialog NBT (state, write) and the live objects of a StoryDraft (apply). The relation picks the
 * field, and slot picks which of the numbered entries is used. For CONDITION links, questTarget
 * chooses between the quest and dialog availability keys. Slots are limited to 4 conditions, 6
 * dialog options and 3 dialog targets.
 */
package top.quabetia.story;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.quests.QuestDialog;

public record StoryReference(StoryGraph.Relation relation, int slot, boolean questTarget) {
    /**
     * Returns a tag with Id and Mode, defaulting to -1 and 0 when nothing matches the slot.
     */
    public CompoundTag state(CompoundTag data) {
        CompoundTag result = new CompoundTag();
        int id = -1;
        int mode = 0;
        switch (relation) {
            case HOOK -> id = data.getInt("DialogQuest");
            case NEXT -> id = data.getInt("NextQuestId");
            case CONDITION -> {
                checkSlot(4);
                // Slot 0 uses the bare key and later slots append slot + 1; for example, a quest
                // condition in slot 2 reads "AvailabilityQuest3Id" and "AvailabilityQuest3".
                String key = "Availability" + (questTarget ? "Quest" : "Dialog") + (slot == 0 ? "" : slot + 1);
                id = data.getInt(key + "Id");
                mode = data.getInt(key);
            }
            case JUMP -> {
                checkSlot(6);
                ListTag options = data.getList("Options", Tag.TAG_COMPOUND);
                // If several options share the slot, the last one wins.
                for (int i = 0; i < options.size(); i++)
                    if (options.getCompound(i).getInt("OptionSlot") == slot) {
                        CompoundTag option = options.getCompound(i).getCompound("Option");
                        id = option.getInt("Dialog");
                        mode = option.getInt("OptionType");
                    }
                // Only option type 1 counts as a link here; any other type reports id -1 while
                // keeping its mode.
                if (mode != 1) id = -1;
            }
            case TARGET -> {
                checkSlot(3);
                ListTag targets = data.getList("QuestDialogs", Tag.TAG_COMPOUND);
                for (int i = 0; i < targets.size(); i++)
                    if (targets.getCompound(i).getInt("Slot") == slot)
                        id = targets.getCompound(i).getInt("Integer");
            }
        }
        result.putInt("Id", id);
        result.putInt("Mode", mode);
        return result;
    }

    /**
     * Writes id into raw NBT. An id of zero or more, or of -1000 or less, counts as a link;
     * anything in between clears it.
     */
    public void write(CompoundTag data, int id) {
        switch (relation) {
            case HOOK -> data.putInt("DialogQuest", id);
            case NEXT -> data.putInt("NextQuestId", id);
            case CONDITION -> {
                checkSlot(4);
                String key = "Availability" + (questTarget ? "Quest" : "Dialog") + (slot == 0 ? "" : slot + 1);
                data.putInt(key + "Id", id);
                // When linking, an existing nonzero mode is kept and only mode 0 is raised to 1.
                // For example, id 7 over mode 2 keeps 2, and id -1 resets the mode to 0.
                if (id >= 0 || id <= -1000) {
                    if (data.getInt(key) == 0) data.putInt(key, 1);
                } else data.putInt(key, 0);
            }
            case JUMP -> {
                checkSlot(6);
                // getList and getCompound return detached empty tags when the key is absent, so
                // the option and the list are put back explicitly below.
                ListTag options = data.getList("Options", Tag.TAG_COMPOUND);
                CompoundTag entry = null;
                for (int i = 0; i < options.size(); i++)
                    if (options.getCompound(i).getInt("OptionSlot") == slot) entry = options.getCompound(i);
                if (entry == null) {
                    entry = new CompoundTag();
                    entry.putInt("OptionSlot", slot);
                    options.add(entry);
                }
                CompoundTag option = entry.getCompound("Option");
                option.putInt("Dialog", id);
                option.putInt("OptionType", id >= 0 || id <= -1000 ? 1 : 0);
                entry.put("Option", option);
                data.put("Options", options);
            }
            case TARGET -> {
                checkSlot(3);
                ListTag targets = data.getList("QuestDialogs", Tag.TAG_COMPOUND);
                // Walks backwards so removing an entry does not shift the ones still to be
                // checked; every entry for the slot is dropped before at most one is added.
                for (int i = targets.size() - 1; i >= 0; i--)
                    if (targets.getCompound(i).getInt("Slot") == slot) targets.remove(i);
                if (id >= 0 || id <= -1000) {
                    CompoundTag target = new CompoundTag();
                    target.putInt("Slot", slot);
                    target.putInt("Integer", id);
                    targets.add(target);
                }
                data.put("QuestDialogs", targets);
            }
        }
    }

    /**
     * Sets the link on the draft's live quest or dialog objects. Only ids of -1 or more are
     * accepted, and -1 clears the link.
     */
    public void apply(StoryDraft draft, int id) {
        if (id < -1) throw new IllegalArgumentException("Local draft IDs cannot be written to native resources");
        switch (relation) {
            case HOOK -> draft.dialog.quest = id;
            case NEXT -> draft.quest.nextQuestid = id;
            case CONDITION -> {
                // Availability is changed by round-tripping it through NBT, so the same key and
                // mode rules as write apply.
                CompoundTag t = draft.dialog.availability.save(draft.lookup, new CompoundTag());
                write(t, id);
                draft.dialog.availability.load(draft.lookup, t);
            }
            case JUMP -> {
                checkSlot(6);
                var o = draft.dialog.options.computeIfAbsent(slot, k -> new DialogOption());
                o.slot = slot;
                o.optionType = id < 0 ? 0 : 1;
                o.dialogId = id;
            }
            case TARGET -> {
                checkSlot(3);
                // Only a quest whose task is a dialog task has target slots; any other task type
                // throws.
                if (draft.quest.questInterface instanceof QuestDialog q) {
                    if (id < 0) q.dialogs.remove(slot);
                    else q.dialogs.put(slot, id);
                } else throw new IllegalArgumentException("Not a native dialog task");
            }
        }
    }

    /**
     * The limit is exclusive: checkSlot(3) accepts slots 0, 1 and 2.
     */
    private void checkSlot(int limit) {
        if (slot < 0 || slot >= limit) throw new IllegalArgumentException("Native slot limit");
    }
}
