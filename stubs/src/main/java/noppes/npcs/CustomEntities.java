package noppes.npcs;

import net.minecraft.world.entity.EntityType;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityProjectile;

/** Stand-in for noppes.npcs.CustomEntities: only what quabetia calls. */
public class CustomEntities {
    public static final EntityType<EntityCustomNpc> entityCustomNpc = new EntityType<>("customnpcs:customnpc", EntityCustomNpc::new, 0.6F, 1.8F);
    public static final EntityType<EntityCustomNpc> entityNpcAlex = new EntityType<>("customnpcs:customnpcalex", EntityCustomNpc::new, 0.6F, 1.8F);
    public static final EntityType<EntityProjectile> entityProjectile = new EntityType<>("customnpcs:customnpcprojectile", EntityProjectile::new, 0.25F, 0.25F);
}
