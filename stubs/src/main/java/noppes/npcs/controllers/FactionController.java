package noppes.npcs.controllers;

import java.io.File;
import java.util.LinkedHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import noppes.npcs.CustomNpcs;
import noppes.npcs.controllers.data.Faction;

/** Stand-in for noppes.npcs.controllers.FactionController: only what quabetia calls. */
public class FactionController {
    public static FactionController instance = new FactionController();

    public LinkedHashMap<Integer, Faction> factions = new LinkedHashMap<>();

    /** Reads customnpcs/factions.snbt; a world without it gets CustomNPCs' three default factions. */
    public void load() {
        factions.clear();
        CompoundTag compound = CustomNpcs.readSnbt(file());
        if (compound == null) {
            add(new Faction(0, "Friendly", 0x00DD00, 2000));
            add(new Faction(1, "Neutral", 0xF2DD00, 1000));
            add(new Faction(2, "Aggressive", 0xDD0000, 0));
            return;
        }
        ListTag list = compound.getList("NPCFactions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Faction faction = new Faction();
            faction.readNBT(list.getCompound(i));
            add(faction);
        }
    }

    private void add(Faction faction) {
        factions.put(faction.id, faction);
    }

    public Faction getFaction(int id) {
        return factions.get(id);
    }

    /** The faction with the lowest id (what an NPC with an unknown faction belongs to). */
    public Faction getFirstFaction() {
        return factions.values().stream().min((a, b) -> Integer.compare(a.id, b.id)).orElse(null);
    }

    /** Adds a new faction (id -1 gets the next free id) or replaces the one with its id, and saves. */
    public void saveFaction(Faction faction) {
        if (faction.id < 0) faction.id = factions.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
        add(faction);
        saveFactions();
    }

    public void removeFaction(int id) {
        if (factions.remove(id) != null) saveFactions();
    }

    /** Writes customnpcs/factions.snbt: {NPCFactions: [Faction.writeNBT ...]}. */
    public void saveFactions() {
        ListTag list = new ListTag();
        for (Faction faction : factions.values()) list.add(faction.writeNBT(new CompoundTag()));
        CompoundTag compound = new CompoundTag();
        compound.put("NPCFactions", list);
        CustomNpcs.writeSnbt(file(), compound);
    }

    private static File file() {
        return new File(new File(CustomNpcs.worldDir, "customnpcs"), "factions.snbt");
    }
}
