package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** Stand-in for noppes.npcs.controllers.data.Faction: only what quabetia calls. */
public class Faction {
    public int id = -1, color, defaultPoints = 1000, neutralPoints = 500, friendlyPoints = 1500;
    public String name = "";
    public boolean hideFaction;

    public Faction() {
    }

    public Faction(int id, String name, int color, int defaultPoints) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.defaultPoints = defaultPoints;
    }

    /**
     * Reads no hostile factions or attacked-by-mobs flag, both of which the real Faction saves.
     */
    public void readNBT(CompoundTag compound) {
        id = compound.getInt("Slot");
        name = compound.getString("Name");
        color = compound.getInt("Color");
        defaultPoints = compound.getInt("Points");
        neutralPoints = compound.getInt("NeutralPoints");
        friendlyPoints = compound.getInt("FriendlyPoints");
        hideFaction = compound.getBoolean("HideFaction");
    }

    public CompoundTag writeNBT(CompoundTag compound) {
        compound.putInt("Slot", id);
        compound.putString("Name", name);
        compound.putInt("Color", color);
        compound.putInt("Points", defaultPoints);
        compound.putInt("NeutralPoints", neutralPoints);
        compound.putInt("FriendlyPoints", friendlyPoints);
        compound.putBoolean("HideFaction", hideFaction);
        return compound;
    }

    public boolean isFriendlyToPlayer(Player player) {
        return PlayerData.get(player).factionData.factionData.getOrDefault(id, defaultPoints) >= friendlyPoints;
    }
}
