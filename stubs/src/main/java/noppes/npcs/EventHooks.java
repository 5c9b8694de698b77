package noppes.npcs;

import noppes.npcs.api.event.NpcEvent;
import noppes.npcs.entity.EntityNPCInterface;

/** Stand-in for noppes.npcs.EventHooks: only what quabetia calls. */
public class EventHooks {
    // runs the NPC's "meleeAttack" scripts; true if one cancelled the attack
    public static boolean onNPCAttacksMelee(EntityNPCInterface npc, NpcEvent.MeleeAttackEvent event) {
        npc.script.run("meleeAttack", event);
        return event.isCanceled();
    }
}
