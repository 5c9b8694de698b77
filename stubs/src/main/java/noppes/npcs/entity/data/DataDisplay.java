// Stand-in for noppes.npcs.entity.data.DataDisplay: an NPC's name, skin and when its name shows.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;

/**
 * Keeps only name, skin and name visibility; the real one also saves title and size.
 */
public class DataDisplay {
    private String name = "Noppes", texture = "customnpcs:textures/entity/humanmale/steve.png";
    private int showName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkinTexture() {
        return texture;
    }

    public int getShowName() {
        return showName;
    }

    public void setShowName(int showName) {
        this.showName = showName;
    }

    public void save(CompoundTag compound) {
        compound.putString("Name", name);
        compound.putString("Texture", texture);
        compound.putInt("ShowName", showName);
    }

    public void load(CompoundTag compound) {
        if (compound.contains("Name")) name = compound.getString("Name");
        if (compound.contains("Texture")) texture = compound.getString("Texture");
        showName = compound.getInt("ShowName");
    }
}
