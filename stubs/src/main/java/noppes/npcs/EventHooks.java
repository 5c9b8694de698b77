package noppes.npcs;

import noppes.npcs.api.event.NpcEvent;
import noppes.npcs.entity.EntityNPCInterface;

/** Stand-in for noppes.npcs.EventHooks: only what quabetia calls. */
public class EventHooks {
    /** Mixin target: runs the NPC's "meleeAttack" script hook; true if a script cancelled the attack. */
    public static boolean onNPCAttacksMelee(EntityNPCInterface npc, NpcEvent.MeleeAttackEvent event) {
        if (npc.level().isClientSide) return false;
        npc.script.run("meleeAttack", event);
        return event.isCanceled();
    }
}
