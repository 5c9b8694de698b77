package top.quabetia.faction;

import java.io.File;
import java.nio.file.Files;

/** The test world's data for the faction tests, written before the game starts. */
public final class FactionWorld {
    private FactionWorld() {
    }

    public static void write(File world) {
        // CustomNPCs' three defaults, then the faction tests' own: 10 and 11 shown, 12 hidden
        String factions = "{NPCFactions:[" + faction(0, "Friendly", 2000, 0) + faction(1, "Neutral", 1000, 0)
                + faction(2, "Aggressive", 0, 0) + faction(10, "Wardens", 1000, 0) + faction(11, "Raiders", 200, 0)
                + faction(12, "Hidden", 1000, 1) + "]}";
        try {
            new File(world, "customnpcs").mkdirs();
            Files.writeString(new File(world, "customnpcs/factions.snbt").toPath(), factions.replace(",]", "]"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String faction(int slot, String name, int points, int hidden) {
        // All factions share 500 and 1500, which the standing and defender tests rely on.
        return "{Slot:" + slot + ",Name:\"" + name + "\",Points:" + points
                + ",NeutralPoints:500,FriendlyPoints:1500,HideFaction:" + hidden + "b},";
    }
}
