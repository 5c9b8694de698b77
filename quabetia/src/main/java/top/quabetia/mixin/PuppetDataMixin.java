/*
 * Attaches a PuppetState to each NPC entity and keeps it in step with the entity's lifecycle. The
 * state is saved to and loaded from the entity's NBT through PuppetStorage, added to and read from
 * the spawn payload through PuppetNbt, and advanced after every tick by PuppetRuntime. Other code
 * reaches it through the PuppetState.Access methods implemented here. Loading replaces the state
 * object rather than mutating it, so a reference taken earlier no longer reflects the entity.
 */
package top.quabetia.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.quabetia.puppet.PuppetNbt;
import top.quabetia.puppet.PuppetRuntime;
import top.quabetia.puppet.PuppetState;
import top.quabetia.puppet.PuppetStorage;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class PuppetDataMixin implements PuppetState.Access {
    @Unique
    private PuppetState quabetia$state = new PuppetState();

    @Override
    public PuppetState quabetia$puppet() {
        return quabetia$state;
    }

    @Override
    public void quabetia$puppet(PuppetState state) {
        quabetia$state = state;
    }

    /**
     * Both method names are listed with require = 1, so setup fails loudly if neither one matches.
     */
    @Inject(method = {"addAdditionalSaveData", "m_7380_"}, at = @At("TAIL"), require = 1)
    private void quabetia$save(CompoundTag root, CallbackInfo ci) {
        PuppetStorage.save((EntityNPCInterface) (Object) this, quabetia$state, root);
    }

    @Inject(method = {"readAdditionalSaveData", "m_7378_"}, at = @At("TAIL"), require = 1)
    private void quabetia$load(CompoundTag root, CallbackInfo ci) {
        // The default state created at construction is discarded once saved data is read.
        quabetia$state = PuppetStorage.load((EntityNPCInterface) (Object) this, root);
    }

    @Inject(method = "writeSpawnData()Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"))
    private void quabetia$spawn(CallbackInfoReturnable<CompoundTag> ci) {
        // Writes into the tag that the spawn method already built and returned, so puppet data
        // travels in the same payload.
        PuppetNbt.writeSpawn(quabetia$state, ci.getReturnValue());
    }

    @Inject(method = "readSpawnData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void quabetia$receive(CompoundTag root, CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // The level time value passed here is the same kind of value that PuppetRuntime.tick
        // receives below.
        quabetia$state = PuppetNbt.readSpawn(root, npc.m_9236_().m_46467_());
    }

    @Inject(method = {"tick", "m_8119_"}, at = @At("TAIL"), require = 1)
    private void quabetia$tick(CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // Runs at the tail of the entity tick, so it sees the entity after that tick's own
        // updates.
        PuppetRuntime.tick(npc, quabetia$state, npc.m_9236_().m_46467_());
    }
}
