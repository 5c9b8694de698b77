// Stand-in for noppes.npcs.api.wrapper.NPCWrapper: an NPC's script-side wrapper.
package noppes.npcs.api.wrapper;

import noppes.npcs.api.entity.ICustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

public class NPCWrapper<T extends EntityNPCInterface> implements ICustomNpc<T> {
    private final T npc;

    public NPCWrapper(T npc) {
        this.npc = npc;
    }

    @Override
    public T getMCEntity() {
        return npc;
    }

    @Override
    public String getName() {
        return npc.display.getName();
    }
}
