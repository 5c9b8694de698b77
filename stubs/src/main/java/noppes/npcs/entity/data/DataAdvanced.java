// Stand-in for noppes.npcs.entity.data.DataAdvanced: the NPC's advanced settings that quabetia reads.
package noppes.npcs.entity.data;

public class DataAdvanced {
    public boolean defendFaction;
}
