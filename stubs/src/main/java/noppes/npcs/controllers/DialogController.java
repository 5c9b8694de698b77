package noppes.npcs.controllers;

import java.io.File;
import java.util.HashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.CustomNpcs;
import noppes.npcs.NBTTags;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogCategory;

/** Stand-in for noppes.npcs.controllers.DialogController: only what quabetia calls. */
public class DialogController {
    public static DialogController instance = new DialogController();

    public HashMap<Integer, DialogCategory> categories = new HashMap<>();
    public HashMap<Integer, Dialog> dialogs = new HashMap<>();
    private int lastUsedId = -1;

    /** Reads customnpcs/dialogs/<category title>/<id>.snbt; categories get ids in the order of their names. */
    public void load() {
        categories.clear();
        dialogs.clear();
        lastUsedId = -1;
        for (File folder : CustomNpcs.list(CustomNpcs.dir("dialogs"), true)) {
            DialogCategory category = new DialogCategory();
            category.id = categories.size();
            category.title = folder.getName();
            categories.put(category.id, category);
            for (File file : CustomNpcs.list(folder, false)) {
                CompoundTag compound = CustomNpcs.readSnbt(file);
                if (compound == null) continue;
                Dialog dialog = new Dialog(category);
                dialog.readNBT(NBTTags.getProvider(), compound);
                category.dialogs.put(dialog.id, dialog);
                dialogs.put(dialog.id, dialog);
                lastUsedId = Math.max(lastUsedId, dialog.id);
            }
        }
    }

    public Dialog get(int id) {
        return dialogs.get(id);
    }

    /** Adds (id -1: next free id) or renames a category, keeping its dialogs; a taken title gets "_" appended. */
    public void saveCategory(HolderLookup.Provider registries, DialogCategory category) {
        if (category.id < 0) category.id = categories.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
        while (titleTaken(category)) category.title += "_";
        DialogCategory old = categories.get(category.id);
        File folder = folder(category.title);
        if (old != null && !old.title.equals(category.title) && folder(old.title).isDirectory()) {
            folder(old.title).renameTo(folder);
        }
        folder.mkdirs();
        if (old != null) old.dialogs.forEach(category.dialogs::putIfAbsent);
        category.dialogs.values().forEach(dialog -> dialog.category = category);
        categories.put(category.id, category);
    }

    private boolean titleTaken(DialogCategory category) {
        return categories.values().stream().anyMatch(c -> c.id != category.id && c.title.equalsIgnoreCase(category.title));
    }

    /** Stores the dialog in the category (id -1: next free id) and writes its file; a title taken in the category gets "_". */
    public void saveDialog(HolderLookup.Provider registries, DialogCategory category, Dialog dialog) {
        while (category.dialogs.values().stream().anyMatch(d -> d.id != dialog.id && d.title.equalsIgnoreCase(dialog.title))) {
            dialog.title += "_";
        }
        if (dialog.id < 0) {
            lastUsedId = Math.max(lastUsedId, dialogs.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1)) + 1;
            dialog.id = lastUsedId;
        }
        Dialog old = dialogs.get(dialog.id);
        if (old != null && old != dialog) {
            old.category.dialogs.remove(old.id);
            if (!old.category.title.equals(category.title)) file(old).delete();
        }
        dialog.category = category;
        dialogs.put(dialog.id, dialog);
        category.dialogs.put(dialog.id, dialog);
        CustomNpcs.writeSnbt(file(dialog), dialog.save(registries, new CompoundTag()));
    }

    public void removeDialog(Dialog dialog) {
        file(dialog).delete();
        dialogs.remove(dialog.id);
        dialog.category.dialogs.remove(dialog.id);
    }

    /** Removes the category with its dialogs and folder. */
    public void removeCategory(int id) {
        DialogCategory category = categories.remove(id);
        if (category == null) return;
        category.dialogs.keySet().forEach(dialogs::remove);
        CustomNpcs.delete(folder(category.title));
    }

    public void saveAll() {
        for (DialogCategory category : categories.values()) folder(category.title).mkdirs();
        for (Dialog dialog : dialogs.values()) {
            CustomNpcs.writeSnbt(file(dialog), dialog.save(NBTTags.getProvider(), new CompoundTag()));
        }
    }

    private static File folder(String title) {
        return new File(CustomNpcs.dir("dialogs"), title);
    }

    private static File file(Dialog dialog) {
        return new File(folder(dialog.category.title), dialog.id + ".snbt");
    }
}
