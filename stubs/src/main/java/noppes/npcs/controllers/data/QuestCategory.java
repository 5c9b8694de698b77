package noppes.npcs.controllers.data;

import java.util.HashMap;

/** Stand-in for noppes.npcs.controllers.data.QuestCategory: only what quabetia calls. */
public class QuestCategory {
    public int id = -1;
    public String title = "";
    public HashMap<Integer, Quest> quests = new HashMap<>();
}
