package noppes.npcs.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import noppes.npcs.ModelData;

/** Stand-in for noppes.npcs.entity.EntityCustomNpc: only what quabetia calls. */
public class EntityCustomNpc extends EntityNPCInterface {
    public ModelData modelData = new ModelData();

    public EntityCustomNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * Saves only the model entity; the real NPC saves its full model data.
     */
    @Override
    protected void writeNpcData(CompoundTag compound) {
        super.writeNpcData(compound);
        if (modelData.hasEntity()) compound.putString("ModelEntity", modelData.entity);
    }

    @Override
    protected void readNpcData(CompoundTag compound) {
        super.readNpcData(compound);
        modelData.entity = compound.contains("ModelEntity") ? compound.getString("ModelEntity") : null;
    }
}
