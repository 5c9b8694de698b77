package top.quabetia;

import java.io.File;

import top.quabetia.faction.FactionWorld;
import top.quabetia.puppet.PuppetWorld;
import top.quabetia.story.StoryWorld;

/** The test world's CustomNPCs files, written before the game starts. */
final class Fixtures {
    private Fixtures() {
    }

    /**
     * Runs before Game.start, so the game finds these files when it loads the world.
     */
    static void world(File world) {
        world.mkdirs();
        FactionWorld.write(world);
        StoryWorld.write(world);
        PuppetWorld.write(world);
    }
}
