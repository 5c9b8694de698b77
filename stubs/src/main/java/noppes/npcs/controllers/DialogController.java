/*
 * Dialogs are read and written as SNBT text through CustomNpcs helpers, where CustomNPCs keeps
 * each dialog as a JSON file in the same category folders.
 */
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

    // customnpcs/dialogs/<category title>/<id>.snbt; categories get ids in the order of their names
    public void load() {
        categories.clear();
        dialogs.clear();
        for (File folder : CustomNpcs.list(dir(), true)) {
            DialogCategory category = new DialogCategory();
            category.id = categories.size();
            category.title = folder.getName();
            categories.put(category.id, category);
            for (File file : CustomNpcs.list(folder, false)) {
                Dialog dialog = new Dialog(category);
                dialog.readNBT(NBTTags.getProvider(), CustomNpcs.readSnbt(file));
                category.dialogs.put(dialog.id, dialog);
                dialogs.put(dialog.id, dialog);
                lastUsedId = Math.max(lastUsedId, dialog.id);
            }
        }
    }

    public Dialog get(int id) {
        return dialogs.get(id);
    }

    // a new category (id -1) or a renamed one (its folder renamed); a taken title gets "_"
    public void saveCategory(HolderLookup.Provider registries, DialogCategory category) {
        if (category.id < 0) category.id = categories.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
        while (categories.values().stream().anyMatch(c -> c.id != category.id && c.title.equals(category.title))) category.title += "_";
        DialogCategory old = categories.get(category.id);
        if (old != null) new File(dir(), old.title).renameTo(new File(dir(), category.title));
        new File(dir(), category.title).mkdirs();
        if (old != null) old.dialogs.forEach(category.dialogs::putIfAbsent);
        category.dialogs.values().forEach(dialog -> dialog.category = category);
        categories.put(category.id, category);
    }

    // a new dialog (id -1) gets the next id; a title taken in the category gets "_"
    public void saveDialog(HolderLookup.Provider registries, DialogCategory category, Dialog dialog) {
        while (category.dialogs.values().stream().anyMatch(d -> d.id != dialog.id && d.title.equals(dialog.title))) dialog.title += "_";
        if (dialog.id < 0) dialog.id = lastUsedId = Math.max(lastUsedId, dialogs.keySet().stream().mapToInt(i -> i).max().orElse(-1)) + 1;
        Dialog old = dialogs.put(dialog.id, dialog);
        if (old != null && old != dialog) {
            old.category.dialogs.remove(old.id);
            file(old).delete();
        }
        dialog.category = category;
        category.dialogs.put(dialog.id, dialog);
        CustomNpcs.writeSnbt(file(dialog), dialog.save(registries, new CompoundTag()));
    }

    public void removeDialog(Dialog dialog) {
        file(dialog).delete();
        dialogs.remove(dialog.id);
        dialog.category.dialogs.remove(dialog.id);
    }

    public void removeCategory(int id) {
        DialogCategory category = categories.remove(id);
        category.dialogs.keySet().forEach(dialogs::remove);
        CustomNpcs.delete(new File(dir(), category.title));
    }

    private static File dir() {
        return new File(CustomNpcs.worldDir, "customnpcs/dialogs");
    }

    private static File file(Dialog dialog) {
        return new File(dir(), dialog.category.title + "/" + dialog.id + ".snbt");
    }
}
