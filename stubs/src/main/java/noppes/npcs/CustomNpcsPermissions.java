package noppes.npcs;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Stand-in for noppes.npcs.CustomNpcsPermissions: only what quabetia calls. */
public class CustomNpcsPermissions {
    public static final Permission GLOBAL_DIALOG = new Permission("customnpcs.global.dialog");
    public static final Permission GLOBAL_FACTION = new Permission("customnpcs.global.faction");
    public static final Permission GLOBAL_QUEST = new Permission("customnpcs.global.quest");
    public static final Permission NPC_ADVANCED = new Permission("customnpcs.npc.advanced");
    public static final Permission TOOL_SCRIPTER = new Permission("customnpcs.tool.scripter");

    /** Every CustomNPCs permission defaults to operators; these players are operators. */
    private static final Set<UUID> OPS = new HashSet<>();

    public static boolean hasPermission(Player player, Permission permission) {
        return player != null && permission != null && OPS.contains(player.getUUID());
    }

    /** Console only: makes the player an operator (every permission) or not (none). */
    public static void setOp(Player player, boolean op) {
        if (op) OPS.add(player.getUUID());
        else OPS.remove(player.getUUID());
    }

    public static class Permission {
        public final String name;

        public Permission(String name) {
            this.name = name;
        }
    }
}
