// Stand-in for noppes.npcs.CustomNpcs: CustomNPCs' data in the world folder, loaded at start, saved on save/quit.
package noppes.npcs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.controllers.data.PlayerData;

public class CustomNpcs {
    public static File worldDir = new File("run/world");

    public static void load(File world) {
        worldDir = world;
        // CustomNPCs' item and entity types are registered before the world's entities load
        Objects.requireNonNull(CustomItems.wand);
        Objects.requireNonNull(CustomEntities.entityCustomNpc);
        FactionController.instance.load();
        DialogController.instance.load();
        QuestController.instance.load();
        ScriptController.Instance.load();
    }

    public static void save() {
        FactionController.instance.saveFactions();
        PlayerData.saveAll();
    }

    public static CompoundTag readSnbt(File file) {
        try {
            return file.isFile() ? TagParser.parseTag(Files.readString(file.toPath())) : null;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    public static void writeSnbt(File file, CompoundTag compound) {
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), compound + "\n");
        } catch (Exception e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    // the sorted folders, or .snbt files, in a folder
    public static File[] list(File dir, boolean folders) {
        File[] files = dir.listFiles(f -> folders ? f.isDirectory() : f.getName().endsWith(".snbt"));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
