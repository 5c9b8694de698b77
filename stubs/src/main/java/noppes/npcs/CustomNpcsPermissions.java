package noppes.npcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Stand-in for noppes.npcs.CustomNpcsPermissions: only what quabetia calls. */
public class CustomNpcsPermissions {
    private static final List<Permission> ALL = new ArrayList<>();
    public static final Permission GLOBAL_DIALOG = new Permission("customnpcs.global.dialog"),
            GLOBAL_FACTION = new Permission("customnpcs.global.faction"), GLOBAL_QUEST = new Permission("customnpcs.global.quest"),
            NPC_ADVANCED = new Permission("customnpcs.npc.advanced"), TOOL_SCRIPTER = new Permission("customnpcs.tools.scripter");
    // the nodes each player holds; every node defaults to operators
    private static final Map<UUID, Set<String>> GRANTED = new HashMap<>();

    public static boolean hasPermission(Player player, Permission permission) {
        // A player holds a node here only once setOp has granted it, so being an operator grants
        // nothing by itself in this stub.
        return GRANTED.getOrDefault(player.getUUID(), Set.of()).contains(permission.name);
    }

    // console only: every node, or the one named
    public static void setOp(Player player, boolean op, String node) {
        Set<String> nodes = GRANTED.computeIfAbsent(player.getUUID(), uuid -> new HashSet<>());
        for (Permission permission : ALL) {
            if (node != null && !permission.name.equals(node)) continue;
            if (op) nodes.add(permission.name);
            else nodes.remove(permission.name);
        }
    }

    public static class Permission {
        public final String name;

        Permission(String name) {
            this.name = name;
            ALL.add(this);
        }
    }
}
