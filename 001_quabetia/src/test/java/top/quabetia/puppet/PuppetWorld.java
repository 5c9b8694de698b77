package top.quabetia.puppet;

import java.io.File;

/** The test world's data for the puppet tests, written before the game starts. */
public final class PuppetWorld {
    private PuppetWorld() {
    }

    public static void write(File world) {
    }
}
