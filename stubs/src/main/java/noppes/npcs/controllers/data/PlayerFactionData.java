package noppes.npcs.controllers.data;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Stand-in for noppes.npcs.controllers.data.PlayerFactionData: only what quabetia calls. */
public class PlayerFactionData {
    /** Faction id to the player's points with it; a faction not in here counts its default points. */
    public HashMap<Integer, Integer> factionData = new HashMap<>();

    public int getFactionPoints(Faction faction) {
        return factionData.getOrDefault(faction.id, faction.defaultPoints);
    }

    public void loadNBTData(CompoundTag compound) {
        factionData.clear();
        ListTag list = compound.getList("FactionData", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            factionData.put(entry.getInt("Faction"), entry.getInt("Points"));
        }
    }

    public void saveNBTData(CompoundTag compound) {
        ListTag list = new ListTag();
        factionData.forEach((faction, points) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Faction", faction);
            entry.putInt("Points", points);
            list.add(entry);
        });
        compound.put("FactionData", list);
    }
}
