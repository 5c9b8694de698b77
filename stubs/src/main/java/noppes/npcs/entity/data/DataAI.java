// Stand-in for noppes.npcs.entity.data.DataAI: the NPC's AI settings that quabetia reads.
package noppes.npcs.entity.data;

public class DataAI {
    public boolean directLOS = true;
    public int orientation;
}
