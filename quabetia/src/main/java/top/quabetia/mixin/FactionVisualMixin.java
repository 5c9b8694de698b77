/*
 * Gives every CustomNPCs faction an extra compound tag of visual data, loaded in readNBT and
 * written into the tag that writeNBT returns, both under KEY.
 */
package top.quabetia.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.Faction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.quabetia.faction.FactionVisual;

@Mixin(value = Faction.class, remap = false)
public class FactionVisualMixin implements FactionVisual {
    @Unique
    private CompoundTag quabetia$visual = new CompoundTag();

    @Override
    public CompoundTag quabetia$visual() {
        return quabetia$visual;
    }

    @Override
    public void quabetia$visual(CompoundTag value) {
        // Keeps a copy, so later changes to the caller's tag do not reach the faction.
        quabetia$visual = value.copy();
    }

    @Inject(method = "readNBT", at = @At("TAIL"))
    private void quabetia$read(CompoundTag nbt, CallbackInfo ci) {
        // getCompound yields an empty tag when KEY is absent, so saves without this entry load
        // with empty visual data.
        quabetia$visual = nbt.getCompound(KEY).copy();
    }

    @Inject(method = "writeNBT", at = @At("RETURN"))
    private void quabetia$write(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> ci) {
        ci.getReturnValue().put(KEY, quabetia$visual.copy());
    }
}
