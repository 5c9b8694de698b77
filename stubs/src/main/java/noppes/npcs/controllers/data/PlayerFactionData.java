package noppes.npcs.controllers.data;

import java.util.HashMap;

/** Stand-in for noppes.npcs.controllers.data.PlayerFactionData: only what quabetia calls. */
public class PlayerFactionData {
    // faction id to the player's points; a faction not in here counts its default points
    public HashMap<Integer, Integer> factionData = new HashMap<>();
}
