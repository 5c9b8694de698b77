// Stand-in for noppes.npcs.ModelData: a custom NPC's model; it can take another entity's model.
package noppes.npcs;

public class ModelData {
    // the id of the entity whose model the NPC uses, or null for the player model
    public String entity;

    public boolean hasEntity() {
        return entity != null;
    }
}
