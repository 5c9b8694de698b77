package noppes.npcs.controllers.data;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.CustomNpcs;

/** Stand-in for noppes.npcs.controllers.data.PlayerData: only what quabetia calls. */
public class PlayerData {
    private static final Map<UUID, PlayerData> DATA = new HashMap<>();

    public final UUID uuid;
    public PlayerFactionData factionData = new PlayerFactionData();
    /** The quest the player edits (NoppesUtilServer.setEditingQuest). */
    public Quest editingQuest;

    private PlayerData(UUID uuid) {
        this.uuid = uuid;
    }

    /** The player's data, the same for the server player and the client player (same UUID). */
    public static PlayerData get(Player player) {
        return DATA.computeIfAbsent(player.getUUID(), uuid -> {
            PlayerData data = new PlayerData(uuid);
            CompoundTag saved = CustomNpcs.readSnbt(file(uuid));
            if (saved != null) data.factionData.loadNBTData(saved);
            return data;
        });
    }

    /** Writes every player's data to customnpcs/playerdata/<uuid>.snbt. */
    public static void saveAll() {
        for (PlayerData data : DATA.values()) {
            CompoundTag compound = new CompoundTag();
            data.factionData.saveNBTData(compound);
            CustomNpcs.writeSnbt(file(data.uuid), compound);
        }
    }

    /** Forgets the loaded data (a new world). */
    public static void clear() {
        DATA.clear();
    }

    private static File file(UUID uuid) {
        return new File(CustomNpcs.dir("playerdata"), uuid + ".snbt");
    }
}
