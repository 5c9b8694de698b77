package noppes.npcs;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Stand-in for noppes.npcs.CustomNpcsPermissions: only what quabetia calls. */
public class CustomNpcsPermissions {
    public static final Permission GLOBAL_DIALOG = new Permission(), GLOBAL_FACTION = new Permission(),
            GLOBAL_QUEST = new Permission(), NPC_ADVANCED = new Permission(), TOOL_SCRIPTER = new Permission();
    // every CustomNPCs permission defaults to operators
    private static final Set<UUID> OPS = new HashSet<>();

    public static boolean hasPermission(Player player, Permission permission) {
        return OPS.contains(player.getUUID());
    }

    // console only
    public static void setOp(Player player, boolean op) {
        if (op) OPS.add(player.getUUID());
        else OPS.remove(player.getUUID());
    }

    public static class Permission {
    }
}
