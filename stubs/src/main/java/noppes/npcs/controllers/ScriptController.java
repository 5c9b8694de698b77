package noppes.npcs.controllers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import noppes.npcs.CustomNpcs;

/** Stand-in for noppes.npcs.controllers.ScriptController: only what quabetia calls. */
public class ScriptController {
    public static ScriptController Instance = new ScriptController();
    /**
     * Fixed to ECMAScript, where CustomNPCs lists the script engines the Java runtime provides.
     */
    public Map<String, String> languages = Map.of("ECMAScript", ".js");
    // the world's customnpcs/scripts/ecmascript/*.js by file name
    public Map<String, String> scripts = new TreeMap<>();

    public void load() {
        scripts.clear();
        File[] files = new File(CustomNpcs.worldDir, "customnpcs/scripts/ecmascript").listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                scripts.put(file.getName(), Files.readString(file.toPath()));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }
}
