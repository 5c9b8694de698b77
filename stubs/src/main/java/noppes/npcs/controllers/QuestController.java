/*
 * Quests are read and written as SNBT text through CustomNpcs helpers, where CustomNPCs keeps each
 * quest as a JSON file in the same category folders.
 */
package noppes.npcs.controllers;

import java.io.File;
import java.util.HashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.CustomNpcs;
import noppes.npcs.NBTTags;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;

/** Stand-in for noppes.npcs.controllers.QuestController: only what quabetia calls. */
public class QuestController {
    public static QuestController instance = new QuestController();
    public HashMap<Integer, QuestCategory> categories = new HashMap<>();
    public HashMap<Integer, Quest> quests = new HashMap<>();
    private int lastUsedId = -1;

    // customnpcs/quests/<category title>/<id>.snbt; categories get ids in the order of their names
    public void load() {
        categories.clear();
        quests.clear();
        for (File folder : CustomNpcs.list(dir(), true)) {
            QuestCategory category = new QuestCategory();
            category.id = categories.size();
            category.title = folder.getName();
            categories.put(category.id, category);
            for (File file : CustomNpcs.list(folder, false)) {
                Quest quest = new Quest(category);
                quest.readNBT(NBTTags.getProvider(), CustomNpcs.readSnbt(file));
                category.quests.put(quest.id, quest);
                quests.put(quest.id, quest);
                lastUsedId = Math.max(lastUsedId, quest.id);
            }
        }
    }

    public Quest get(int id) {
        return quests.get(id);
    }

    // a new category (id -1) or a renamed one (its folder renamed); a taken title gets "_"
    public void saveCategory(HolderLookup.Provider registries, QuestCategory category) {
        if (category.id < 0) category.id = categories.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
        while (categories.values().stream().anyMatch(c -> c.id != category.id && c.title.equals(category.title))) category.title += "_";
        QuestCategory old = categories.get(category.id);
        if (old != null) new File(dir(), old.title).renameTo(new File(dir(), category.title));
        new File(dir(), category.title).mkdirs();
        if (old != null) old.quests.forEach(category.quests::putIfAbsent);
        category.quests.values().forEach(quest -> quest.category = category);
        categories.put(category.id, category);
    }

    // a new quest (id -1) gets the next id; a title taken in the category gets "_"
    public void saveQuest(HolderLookup.Provider registries, QuestCategory category, Quest quest) {
        while (category.quests.values().stream().anyMatch(q -> q.id != quest.id && q.title.equals(quest.title))) quest.title += "_";
        if (quest.id < 0) quest.id = lastUsedId = Math.max(lastUsedId, quests.keySet().stream().mapToInt(i -> i).max().orElse(-1)) + 1;
        Quest old = quests.put(quest.id, quest);
        if (old != null && old != quest) {
            old.category.quests.remove(old.id);
            file(old).delete();
        }
        quest.category = category;
        category.quests.put(quest.id, quest);
        CustomNpcs.writeSnbt(file(quest), quest.save(registries, new CompoundTag()));
    }

    public void removeQuest(Quest quest) {
        file(quest).delete();
        quests.remove(quest.id);
        quest.category.quests.remove(quest.id);
    }

    public void removeCategory(int id) {
        QuestCategory category = categories.remove(id);
        category.quests.keySet().forEach(quests::remove);
        CustomNpcs.delete(new File(dir(), category.title));
    }

    private static File dir() {
        return new File(CustomNpcs.worldDir, "customnpcs/quests");
    }

    private static File file(Quest quest) {
        return new File(dir(), quest.category.title + "/" + quest.id + ".snbt");
    }
}
