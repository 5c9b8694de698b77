package top.quabetia;

import java.io.File;

/** The test world's CustomNPCs files, written before the game starts. */
final class Fixtures {
    private Fixtures() {
    }

    static void world(File world) {
        world.mkdirs();
    }
}
