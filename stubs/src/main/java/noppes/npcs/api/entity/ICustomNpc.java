// Stand-in for noppes.npcs.api.entity.ICustomNpc: the NPC as scripts see it.
package noppes.npcs.api.entity;

import net.minecraft.world.entity.PathfinderMob;

public interface ICustomNpc<T extends PathfinderMob> {
    T getMCEntity();
}
