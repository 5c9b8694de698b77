package net.minecraft.client.multiplayer;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for net.minecraft.client.multiplayer.ClientLevel: only what quabetia calls. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** Adds an entity the server sent (a client copy with the server entity's id). */
    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    /** The client's clock: one tick on. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
    }

    /** Ticks the client copies of the entities (each one's tick, on the client side). */
    @Override
    public void tickEntities() {
        super.tickEntities();
    }
}
