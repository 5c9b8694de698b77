// Stand-in for noppes.npcs.entity.data.DataDisplay: an NPC's name, title, skin and when its name shows.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;

public class DataDisplay {
    private String name = "Noppes";
    private String title = "";
    private String texture = "customnpcs:textures/entity/humanmale/steve.png";
    /** 0: always, 1: never, 2: while attacking. */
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

    public CompoundTag save(CompoundTag compound) {
        compound.putString("Name", name);
        compound.putString("Title", title);
        compound.putString("Texture", texture);
        compound.putInt("ShowName", showName);
        return compound;
    }

    public void load(CompoundTag compound) {
        if (compound.contains("Name")) name = compound.getString("Name");
        title = compound.getString("Title");
        if (compound.contains("Texture")) texture = compound.getString("Texture");
        showName = compound.getInt("ShowName");
    }
}
