package noppes.npcs.entity.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.entity.EntityNPCInterface;

/** Stand-in for noppes.npcs.entity.data.DataScript: only what quabetia calls. */
public class DataScript {
    public final EntityNPCInterface npc;
    private final List<ScriptContainer> scripts = new ArrayList<>();
    private String scriptLanguage = "ECMAScript";
    private boolean enabled;

    public DataScript(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public List<ScriptContainer> getScripts() {
        return scripts;
    }

    public String getLanguage() {
        return scriptLanguage;
    }

    public void setLanguage(String language) {
        scriptLanguage = language;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Calls the hook's function (e.g. "meleeAttack") in every script of the NPC, if scripting is enabled. */
    public void run(String hook, Object event) {
        if (!enabled) return;
        for (ScriptContainer container : scripts) container.run(hook, event);
    }

    public void readFromNBT(CompoundTag compound) {
        scripts.clear();
        ListTag list = compound.getList("Scripts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ScriptContainer container = new ScriptContainer(this);
            container.load(list.getCompound(i));
            scripts.add(container);
        }
        scriptLanguage = compound.contains("ScriptLanguage") ? compound.getString("ScriptLanguage") : "ECMAScript";
        enabled = compound.getBoolean("ScriptEnabled");
    }

    public CompoundTag writeToNBT(CompoundTag compound) {
        ListTag list = new ListTag();
        for (ScriptContainer container : scripts) list.add(container.save(new CompoundTag()));
        compound.put("Scripts", list);
        compound.putString("ScriptLanguage", scriptLanguage);
        compound.putBoolean("ScriptEnabled", enabled);
        return compound;
    }
}
