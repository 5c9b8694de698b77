package noppes.npcs.controllers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import noppes.npcs.CustomNpcs;

/** Stand-in for noppes.npcs.controllers.ScriptController: only what quabetia calls. */
public class ScriptController {
    public static ScriptController Instance = new ScriptController();

    /** Script language name to its file suffix. */
    public Map<String, String> languages = new LinkedHashMap<>(Map.of("ECMAScript", ".js"));
    /** Script files of the world (customnpcs/scripts/ecmascript/*.js) by file name. */
    public Map<String, String> scripts = new TreeMap<>();

    public void load() {
        scripts.clear();
        File[] files = CustomNpcs.dir("scripts/ecmascript").listFiles(f -> f.getName().endsWith(".js"));
        if (files == null) return;
        for (File file : files) {
            try {
                scripts.put(file.getName(), Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                System.err.println("CustomNpcs: cannot read " + file + ": " + e.getMessage());
            }
        }
    }
}
