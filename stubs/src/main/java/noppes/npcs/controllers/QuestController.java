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

    /** Reads customnpcs/quests/<category title>/<id>.snbt; categories get ids in the order of their names. */
    public void load() {
        categories.clear();
        quests.clear();
        lastUsedId = -1;
        for (File folder : CustomNpcs.list(CustomNpcs.dir("quests"), true)) {
            QuestCategory category = new QuestCategory();
            category.id = categories.size();
            category.title = folder.getName();
            categories.put(category.id, category);
            for (File file : CustomNpcs.list(folder, false)) {
                CompoundTag compound = CustomNpcs.readSnbt(file);
                if (compound == null) continue;
                Quest quest = new Quest(category);
                quest.readNBT(NBTTags.getProvider(), compound);
                category.quests.put(quest.id, quest);
                quests.put(quest.id, quest);
                lastUsedId = Math.max(lastUsedId, quest.id);
            }
        }
    }

    public Quest get(int id) {
        return quests.get(id);
    }

    /** Adds (id -1: next free id) or renames a category, keeping its quests; a taken title gets "_" appended. */
    public void saveCategory(HolderLookup.Provider registries, QuestCategory category) {
        if (category.id < 0) category.id = categories.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
        while (titleTaken(category)) category.title += "_";
        QuestCategory old = categories.get(category.id);
        File folder = folder(category.title);
        if (old != null && !old.title.equals(category.title) && folder(old.title).isDirectory()) {
            folder(old.title).renameTo(folder);
        }
        folder.mkdirs();
        if (old != null) old.quests.forEach(category.quests::putIfAbsent);
        category.quests.values().forEach(quest -> quest.category = category);
        categories.put(category.id, category);
    }

    private boolean titleTaken(QuestCategory category) {
        return categories.values().stream().anyMatch(c -> c.id != category.id && c.title.equalsIgnoreCase(category.title));
    }

    /** Stores the quest in the category (id -1: next free id) and writes its file; a title taken in the category gets "_". */
    public void saveQuest(HolderLookup.Provider registries, QuestCategory category, Quest quest) {
        while (category.quests.values().stream().anyMatch(q -> q.id != quest.id && q.title.equalsIgnoreCase(quest.title))) {
            quest.title += "_";
        }
        if (quest.id < 0) {
            lastUsedId = Math.max(lastUsedId, quests.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1)) + 1;
            quest.id = lastUsedId;
        }
        Quest old = quests.get(quest.id);
        if (old != null && old != quest) {
            old.category.quests.remove(old.id);
            if (!old.category.title.equals(category.title)) file(old).delete();
        }
        quest.category = category;
        quests.put(quest.id, quest);
        category.quests.put(quest.id, quest);
        CustomNpcs.writeSnbt(file(quest), quest.save(registries, new CompoundTag()));
    }

    public void removeQuest(Quest quest) {
        file(quest).delete();
        quests.remove(quest.id);
        quest.category.quests.remove(quest.id);
    }

    /** Removes the category with its quests and folder. */
    public void removeCategory(int id) {
        QuestCategory category = categories.remove(id);
        if (category == null) return;
        category.quests.keySet().forEach(quests::remove);
        CustomNpcs.delete(folder(category.title));
    }

    public void saveAll() {
        for (QuestCategory category : categories.values()) folder(category.title).mkdirs();
        for (Quest quest : quests.values()) {
            CustomNpcs.writeSnbt(file(quest), quest.save(NBTTags.getProvider(), new CompoundTag()));
        }
    }

    private static File folder(String title) {
        return new File(CustomNpcs.dir("quests"), title);
    }

    private static File file(Quest quest) {
        return new File(folder(quest.category.title), quest.id + ".snbt");
    }
}
