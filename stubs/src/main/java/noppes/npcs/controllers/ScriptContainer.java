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
    public String script = "";
    // names of script files (ScriptController.scripts) run before the script
    public List<String> scripts = new ArrayList<>();
    private ScriptEngine engine;
    private boolean errored;
    private final Set<String> unknownFunctions = new HashSet<>();

    public ScriptContainer(DataScript handler) {
        this.handler = handler;
    }

    // runs the code once (JavaScript, by Nashorn), then calls the function named by the hook with the event
    public void run(String hook, Object event) {
        // Only ECMAScript runs here, through Nashorn, while CustomNPCs runs any language its
        // script controller has an engine for.
        if (errored || unknownFunctions.contains(hook) || !handler.getLanguage().equals("ECMAScript")) return;
        try {
            if (engine == null) {
                engine = new NashornScriptEngineFactory().getScriptEngine();
                for (String name : scripts) engine.eval(ScriptController.Instance.scripts.getOrDefault(name, ""));
                engine.eval(script);
            }
            ((Invocable) engine).invokeFunction(hook, event);
        } catch (NoSuchMethodException e) {
            unknownFunctions.add(hook);
        } catch (Exception e) {
            errored = true;
            System.out.println("script error (" + hook + "): " + e.getMessage());
        }
    }

    public void load(CompoundTag compound) {
        script = compound.getString("Script");
        scripts.clear();
        compound.getList("ScriptList", Tag.TAG_STRING).forEach(name -> scripts.add(name.getAsString()));
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putString("Script", script);
        ListTag list = new ListTag();
        scripts.forEach(name -> list.add(StringTag.valueOf(name)));
        compound.put("ScriptList", list);
        return compound;
    }
}
