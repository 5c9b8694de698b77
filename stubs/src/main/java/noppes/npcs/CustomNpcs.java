// Stand-in for noppes.npcs.CustomNpcs: the world folder where CustomNPCs keeps its data, loaded at start, saved on save/quit.
package noppes.npcs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.controllers.data.PlayerData;

public class CustomNpcs {
    /** The world folder (run/world by default); CustomNPCs' files are under its customnpcs/ folder. */
    public static File worldDir = new File("run/world");

    /** Registers CustomNPCs' items and entity types; loads the world's factions, dialogs, quests and scripts. */
    public static void load(File world) {
        worldDir = world;
        // CustomNPCs' items and entity types are registered before the world's entities load
        Objects.requireNonNull(CustomItems.wand);
        Objects.requireNonNull(CustomEntities.entityCustomNpc);
        PlayerData.clear();
        FactionController.instance.load();
        DialogController.instance.load();
        QuestController.instance.load();
        ScriptController.Instance.load();
    }

    /** Writes factions, dialogs, quests and player data. */
    public static void save() {
        FactionController.instance.saveFactions();
        DialogController.instance.saveAll();
        QuestController.instance.saveAll();
        PlayerData.saveAll();
    }

    /** The folder customnpcs/<name> of the world (made if missing). */
    public static File dir(String name) {
        File dir = new File(new File(worldDir, "customnpcs"), name);
        dir.mkdirs();
        return dir;
    }

    /** The compound in an SNBT file, or null if there is none or it cannot be read. */
    public static CompoundTag readSnbt(File file) {
        if (!file.isFile()) return null;
        try {
            return TagParser.parseTag(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("CustomNpcs: cannot read " + file + ": " + e.getMessage());
            return null;
        }
    }

    /** The files (or folders) in a folder, sorted by name. */
    public static File[] list(File dir, boolean folders) {
        File[] files = dir.listFiles(f -> folders ? f.isDirectory() : f.getName().endsWith(".snbt"));
        if (files == null) return new File[0];
        java.util.Arrays.sort(files);
        return files;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    public static void writeSnbt(File file, CompoundTag compound) {
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), compound.toString() + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("CustomNpcs: cannot write " + file + ": " + e.getMessage());
        }
    }
}
