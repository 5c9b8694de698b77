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

    // customnpcs/factions.snbt, or CustomNPCs' three default factions
    public void load() {
        factions.clear();
        // Factions are read as SNBT text here, whereas CustomNPCs keeps them in the compressed NBT
        // file factions.dat.
        CompoundTag compound = CustomNpcs.readSnbt(file());
        if (compound == null) {
            factions.put(0, new Faction(0, "Friendly", 0x00DD00, 2000));
            factions.put(1, new Faction(1, "Neutral", 0xF2DD00, 1000));
            factions.put(2, new Faction(2, "Aggressive", 0xDD0000, 0));
            return;
        }
        ListTag list = compound.getList("NPCFactions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Faction faction = new Faction();
            faction.readNBT(list.getCompound(i));
            factions.put(faction.id, faction);
        }
    }

    public Faction getFaction(int id) {
        return factions.get(id);
    }

    public void saveFactions() {
        ListTag list = new ListTag();
        factions.values().forEach(f -> list.add(f.writeNBT(new CompoundTag())));
        CompoundTag compound = new CompoundTag();
        compound.put("NPCFactions", list);
        CustomNpcs.writeSnbt(file(), compound);
    }

    private static File file() {
        return new File(CustomNpcs.worldDir, "customnpcs/factions.snbt");
    }
}
