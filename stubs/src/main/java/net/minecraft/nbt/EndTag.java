package net.minecraft.nbt;

/** Stand-in for net.minecraft.nbt.EndTag: the empty tag (what NbtOps makes of a JSON null). */
public class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
