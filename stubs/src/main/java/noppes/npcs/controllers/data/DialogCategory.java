package noppes.npcs.controllers.data;

import java.util.HashMap;

/** Stand-in for noppes.npcs.controllers.data.DialogCategory: only what quabetia calls. */
public class DialogCategory {
    public int id = -1;
    public String title = "";
    public HashMap<Integer, Dialog> dialogs = new HashMap<>();
}
