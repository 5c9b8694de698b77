package net.minecraft.client.multiplayer;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for net.minecraft.client.multiplayer.ClientLevel: only what quabetia calls. */
public class ClientLevel extends Level {
    public ClientLevel() { super(true); }

    public void addEntity(Entity entity) { addFreshEntity(entity); }
    /**
     * Only game time advances here; day time, world border and chunk ticking are left out, and
     * hasTimeLeft is ignored.
     */
    public void tick(BooleanSupplier hasTimeLeft) { gameTime++; }
    @Override public void tickEntities() { super.tickEntities(); }
}
