package noppes.npcs.api.event;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.api.entity.ICustomNpc;

/** Stand-in for noppes.npcs.api.event.NpcEvent: only what quabetia calls. */
public class NpcEvent {
    public final ICustomNpc<?> npc;
    private boolean canceled;

    public NpcEvent(ICustomNpc<?> npc) {
        this.npc = npc;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public static class MeleeAttackEvent extends NpcEvent {
        public final LivingEntity target;
        public float damage;

        public MeleeAttackEvent(ICustomNpc<?> npc, LivingEntity target, float damage) {
            super(npc);
            this.target = target;
            this.damage = damage;
        }
    }
}
