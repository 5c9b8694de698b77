package top.quabetia.faction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import noppes.npcs.entity.EntityNPCInterface;

@EventBusSubscriber(modid = "quabetia")
public final class FactionProtection {
    @SubscribeEvent
    public static void damaged(LivingDamageEvent.Post event) {
        // Runs only on the server, and only for real damage to a player from a living attacker
        // other than that player.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide
                || event.getNewDamage() <= 0
                || !(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == player || !attacker.isAlive()) return;
        // Searches 32 blocks horizontally and 16 vertically around the player.
        for (EntityNPCInterface npc : player.level().getEntitiesOfClass(EntityNPCInterface.class,
                player.getBoundingBox().inflate(32, 16, 32))) {
            // Nearby NPCs that defend their faction attack whoever hurts a player their faction
            // is friendly to, if they can see either side or need no direct line of sight.
            if (!npc.isKilled() && npc.advanced.defendFaction
                    && npc.getFaction().isFriendlyToPlayer(player)
                    && attacker != npc && attacker != npc.getOwner()
                    && (!npc.ais.directLOS || npc.canNpcSee(player) || npc.canNpcSee(attacker))) {
                npc.onAttack(attacker);
            }
        }
    }
}
