package noppes.npcs.controllers.data;

import java.util.HashSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

/** Stand-in for noppes.npcs.controllers.data.Faction: only what quabetia calls. */
public class Faction {
    public int id = -1;
    public String name = "";
    public int color = 0xFFFFFF;
    public int defaultPoints = 1000;
    public int neutralPoints = 500;
    public int friendlyPoints = 1500;
    public boolean hideFaction;
    public boolean getsAttacked;
    public HashSet<Integer> attackFactions = new HashSet<>();

    public Faction() {
    }

    public Faction(int id, String name, int color, int defaultPoints) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.defaultPoints = defaultPoints;
    }

    /** Mixin target. */
    public void readNBT(CompoundTag compound) {
        id = compound.getInt("Slot");
        name = compound.getString("Name");
        color = compound.getInt("Color");
        defaultPoints = compound.getInt("Points");
        neutralPoints = compound.getInt("NeutralPoints");
        friendlyPoints = compound.getInt("FriendlyPoints");
        hideFaction = compound.getBoolean("HideFaction");
        getsAttacked = compound.getBoolean("GetsAttacked");
        attackFactions = new HashSet<>();
        ListTag list = compound.getList("AttackFactions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) attackFactions.add(list.getCompound(i).getInt("Slot"));
    }

    /** Mixin target. */
    public CompoundTag writeNBT(CompoundTag compound) {
        compound.putInt("Slot", id);
        compound.putString("Name", name);
        compound.putInt("Color", color);
        compound.putInt("Points", defaultPoints);
        compound.putInt("NeutralPoints", neutralPoints);
        compound.putInt("FriendlyPoints", friendlyPoints);
        compound.putBoolean("HideFaction", hideFaction);
        compound.putBoolean("GetsAttacked", getsAttacked);
        ListTag list = new ListTag();
        for (int slot : attackFactions) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            list.add(entry);
        }
        compound.put("AttackFactions", list);
        return compound;
    }

    public boolean isFriendlyToPlayer(Player player) {
        return PlayerData.get(player).factionData.getFactionPoints(this) >= friendlyPoints;
    }
}
