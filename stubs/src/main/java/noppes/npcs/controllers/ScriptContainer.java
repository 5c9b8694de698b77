package noppes.npcs.controllers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import noppes.npcs.entity.data.DataScript;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/** Stand-in for noppes.npcs.controllers.ScriptContainer: only what quabetia calls. */
public class ScriptContainer {
    public final DataScript handler;
    /** The script's own code. */
    public String script = "";
    /** Names of script files (ScriptController.scripts) run before the code. */
    public List<String> scripts = new ArrayList<>();
    private ScriptEngine engine;
    private boolean errored;
    private final Set<String> unknownFunctions = new HashSet<>();

    public ScriptContainer(DataScript handler) {
        this.handler = handler;
    }

    /** The files' code and then the script's, as the engine runs it. */
    public String getFullCode() {
        StringBuilder code = new StringBuilder();
        for (String name : scripts) code.append(ScriptController.Instance.scripts.getOrDefault(name, "")).append('\n');
        return code.append(script).toString();
    }

    /**
     * Runs the code once (JavaScript, by Nashorn), then calls the function named by the hook with the event.
     * A script without that function is skipped for the hook from then on; an error stops the script.
     */
    public void run(String hook, Object event) {
        if (errored || unknownFunctions.contains(hook) || getFullCode().isBlank()) return;
        try {
            if (engine == null) {
                if (!"ECMAScript".equalsIgnoreCase(handler.getLanguage())
                        && !"JavaScript".equalsIgnoreCase(handler.getLanguage())) return;
                engine = new NashornScriptEngineFactory().getScriptEngine();
                engine.eval(getFullCode());
            }
            ((Invocable) engine).invokeFunction(hook, event);
        } catch (NoSuchMethodException e) {
            unknownFunctions.add(hook);
        } catch (Exception e) {
            errored = true;
            System.err.println("CustomNpcs script error (" + hook + "): " + e.getMessage());
        }
    }

    public void load(CompoundTag compound) {
        script = compound.getString("Script");
        scripts.clear();
        ListTag list = compound.getList("ScriptList", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) scripts.add(list.getString(i));
        engine = null;
        errored = false;
        unknownFunctions.clear();
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putString("Script", script);
        ListTag list = new ListTag();
        for (String name : scripts) list.add(StringTag.valueOf(name));
        compound.put("ScriptList", list);
        return compound;
    }
}
