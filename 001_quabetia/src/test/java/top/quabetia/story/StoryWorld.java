package top.quabetia.story;

import java.io.File;

/** The test world's data for the story tests, written before the game starts. */
public final class StoryWorld {
    private StoryWorld() {
    }

    public static void write(File world) {
    }
}
