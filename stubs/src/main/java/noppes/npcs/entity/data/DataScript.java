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
    private final List<ScriptContainer> scripts = new ArrayList<>();
    private String language = "ECMAScript";
    private boolean enabled;

    /**
     * The NPC is ignored here; the real DataScript keeps a reference to it.
     */
    public DataScript(EntityNPCInterface npc) {
    }

    public List<ScriptContainer> getScripts() {
        return scripts;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void run(String hook, Object event) {
        if (enabled) scripts.forEach(container -> container.run(hook, event));
    }

    public void readFromNBT(CompoundTag compound) {
        scripts.clear();
        ListTag list = compound.getList("Scripts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            scripts.add(new ScriptContainer(this));
            scripts.get(i).load(list.getCompound(i));
        }
        if (compound.contains("ScriptLanguage")) language = compound.getString("ScriptLanguage");
        enabled = compound.getBoolean("ScriptEnabled");
    }

    public void writeToNBT(CompoundTag compound) {
        ListTag list = new ListTag();
        scripts.forEach(container -> list.add(container.save(new CompoundTag())));
        compound.put("Scripts", list);
        compound.putString("ScriptLanguage", language);
        compound.putBoolean("ScriptEnabled", enabled);
    }
}
