/*
 * Forwards each melee attack that passes through the NPC event hook to PuppetBehaviors.melee,
 * together with the boolean that the hook returned.
 */
package top.quabetia.mixin;

import noppes.npcs.EventHooks;
import noppes.npcs.api.event.NpcEvent;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.quabetia.puppet.PuppetBehaviors;

@Mixin(value = EventHooks.class, remap = false)
public abstract class PuppetMeleeMixin {
    @Inject(method = "onNPCAttacksMelee", at = @At("RETURN"))
    private static void quabetia$attempt(EntityNPCInterface npc, NpcEvent.MeleeAttackEvent event,
                                          CallbackInfoReturnable<Boolean> ci) {
        // Runs at return, so the value passed is the one the hook hands back to its caller.
        PuppetBehaviors.melee(npc, ci.getReturnValue());
    }
}
