package top.quabetia.faction;

import java.io.File;

/** The test world's data for the faction tests, written before the game starts. */
public final class FactionWorld {
    private FactionWorld() {
    }

    public static void write(File world) {
    }
}
