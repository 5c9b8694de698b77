package top.quabetia.story;

import java.io.File;
import java.nio.file.Files;

/** The test world's data for the story tests, written before the game starts. */
public final class StoryWorld {
    private StoryWorld() {
    }

    public static void write(File world) {
        // Tales: Gate (broken jump, empty jump, starts quest 0) -> Ping <-> Pong (a cycle); Scrap: two to delete
        file(world, "dialogs/Tales/0", "{DialogId:0,DialogTitle:\"Gate\",DialogQuest:0,Options:["
                + option(0, 99, 1) + "," + option(1, 1, 1) + "," + option(2, -1, 1) + "]}");
        file(world, "dialogs/Tales/1", "{DialogId:1,DialogTitle:\"Ping\",DialogQuest:-1,Options:[" + option(0, 2, 1)
                + "],AvailabilityQuest:1,AvailabilityQuestId:1}");
        file(world, "dialogs/Tales/2", "{DialogId:2,DialogTitle:\"Pong\",DialogQuest:-1,Options:[" + option(0, 1, 1) + "]}");
        file(world, "dialogs/Scrap/10", "{DialogId:10,DialogTitle:\"Bin\",DialogQuest:-1,Options:[" + option(0, 11, 1) + "]}");
        file(world, "dialogs/Scrap/11", "{DialogId:11,DialogTitle:\"Dust\",DialogQuest:-1}");
        // Errands: Talk (read Pong, then Finish), Finish (turned in to no one)
        file(world, "quests/Errands/0", "{Id:0,Type:1,Title:\"Talk\",CompleterNpc:\"Bob\",NextQuestId:1,QuestDialogs:[{Slot:0,Integer:2}]}");
        file(world, "quests/Errands/1", "{Id:1,Type:5,Title:\"Finish\",CompleterNpc:\"\",NextQuestId:-1}");
    }

    private static String option(int slot, int dialog, int type) {
        // For example, option(2, -1, 1) gives
        // {OptionSlot:2,Option:{Title:"O2",Dialog:-1,OptionType:1}}.
        return "{OptionSlot:" + slot + ",Option:{Title:\"O" + slot + "\",Dialog:" + dialog + ",OptionType:" + type + "}}";
    }

    private static void file(File world, String path, String snbt) {
        try {
            // This is the same customnpcs tree the test reads back; each file is SNBT with a .snbt
            // suffix.
            File file = new File(world, "customnpcs/" + path + ".snbt");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), snbt);
        } catch (Exception e) {
            // Unchecked, so callers need no throws clause; a failed write aborts setup instead of
            // starting with part of the data.
            throw new IllegalStateException(e);
        }
    }
}
