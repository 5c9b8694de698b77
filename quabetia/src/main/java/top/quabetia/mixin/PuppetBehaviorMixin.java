/*
 * Hooks the NPC shoot method at its return, so puppet behaviour reacts to each projectile that was
 * actually placed in the world.
 */
package top.quabetia.mixin;

import net.minecraft.world.item.ItemStack;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.EntityProjectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.quabetia.puppet.PuppetBehaviors;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class PuppetBehaviorMixin {
    @Inject(method = "shoot(DDDILnet/minecraft/world/item/ItemStack;Z)Lnoppes/npcs/entity/EntityProjectile;", at = @At("RETURN"))
    private void quabetia$projectile(double x, double y, double z, int accuracy, ItemStack stack, boolean indirect,
                                      CallbackInfoReturnable<EntityProjectile> ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        EntityProjectile projectile = ci.getReturnValue();
        // Reacts only when the returned projectile is non-null and looking up its id in the NPC's
        // level yields that same instance. A projectile that was built but never registered
        // therefore triggers nothing.
        if (!npc.m_9236_().f_46443_ && projectile != null && npc.m_9236_().m_6815_(projectile.m_19879_()) == projectile) {
            PuppetBehaviors.projectile(npc);
        }
    }
}
