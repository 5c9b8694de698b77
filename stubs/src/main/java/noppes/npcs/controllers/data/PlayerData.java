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
    // by UUID: the server and the client player share it; saved in customnpcs/playerdata/<uuid>.snbt
    private static final Map<UUID, PlayerData> DATA = new HashMap<>();
    /**
     * Only faction points are kept and saved here; the real PlayerData also holds quest, dialog,
     * bank, transport and mail data.
     */
    public PlayerFactionData factionData = new PlayerFactionData();
    public Quest editingQuest;

    public static PlayerData get(Player player) {
        return DATA.computeIfAbsent(player.getUUID(), uuid -> {
            PlayerData data = new PlayerData();
            CompoundTag saved = CustomNpcs.readSnbt(file(uuid));
            if (saved != null) saved.getAllKeys().forEach(k -> data.factionData.factionData.put(Integer.parseInt(k), saved.getInt(k)));
            return data;
        });
    }

    public static void saveAll() {
        DATA.forEach((uuid, data) -> {
            CompoundTag compound = new CompoundTag();
            data.factionData.factionData.forEach((id, points) -> compound.putInt("" + id, points));
            CustomNpcs.writeSnbt(file(uuid), compound);
        });
    }

    private static File file(UUID uuid) {
        return new File(CustomNpcs.worldDir, "customnpcs/playerdata/" + uuid + ".snbt");
    }
}
