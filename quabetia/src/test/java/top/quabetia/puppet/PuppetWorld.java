/*
 * Prepares world files for the puppet tests and builds the SNBT they use. `write` stores Pia's
 * puppet in the cnpcplus store file under her reference and appends two NPCs to `entities.snbt`,
 * keeping any entities already listed there. `state`, `clip` and `binding` nest into one another
 * to produce puppet, clip and binding compounds.
 */
package top.quabetia.puppet;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;

/** The test world's data for the puppet tests, written before the game starts. */
public final class PuppetWorld {
    // "Pia" keeps her puppet in CNPC Plus's store; "Gone" refers to an entry the store lacks
    static final String PIA = "00000000-0000-0000-0000-00000000a001";
    /**
     * Counts every clip built during the run, so each script event gets a different 12-digit id
     * suffix.
     */
    private static int events;

    private PuppetWorld() {
    }

    public static void write(File world) {
        try {
            new File(world, "cnpcplus").mkdirs();
            Files.writeString(new File(world, "cnpcplus/quabetia_puppet.snbt").toPath(),
                    "{\"" + PIA + "\":{\"quabetia:puppet\":" + state("Wave", 10, "", binding("MELEE", "Hit", 6, 20, "")) + "}}");
            File file = new File(world, "entities.snbt");
            // Reading an existing file keeps earlier entities. `getList` with type 10 (compound)
            // gives an empty list when the key is absent.
            CompoundTag root = file.isFile() ? TagParser.parseTag(Files.readString(file.toPath())) : new CompoundTag();
            ListTag list = root.getList("Entities", 10);
            list.add(TagParser.parseTag(npc("Pia", PIA) + ",UUID:[I;0,0,0,40961]}"));
            list.add(TagParser.parseTag(npc("Gone", "missing") + "}"));
            root.put("Entities", list);
            Files.writeString(file.toPath(), root.toString());
        } catch (Exception e) {
            // Wraps checked IO and parse exceptions, so a bad world setup fails loudly.
            throw new IllegalStateException(e);
        }
    }

    private static String npc(String name, String reference) {
        // The key is quoted because it contains colons. The compound is left open so that callers
        // can append fields and the closing brace.
        return "{id:\"customnpcs:customnpc\",Name:\"" + name + "\",Pos:[3d,0d,0d],OnGround:1b,"
                + "\"CNPCPlusAddon:quabetia:puppet:Id\":\"" + reference + "\"";
    }

    // an enabled puppet: its clip and its behaviour bindings
    static String state(String name, int duration, String extra, String... bindings) {
        return clip(name, duration, "Enabled:1b,Revision:0,Loop:1b," + extra + "Bindings:[" + String.join(",", bindings) + "]");
    }

    // a two-key right-arm clip with a script event at tick 3 that logs "clip tick loop" into the NPC's name
    static String clip(String name, int duration, String extra) {
        // An empty `extra` adds no comma. The event tick is capped by the duration, so a 2-tick
        // clip fires its event at tick 2.
        return "{SchemaVersion:4,Name:\"" + name + "\",Duration:" + duration + "," + extra + (extra.isEmpty() ? "" : ",")
                + "Tracks:[{Bone:\"right_arm\",Keys:[{Tick:0,Interpolation:\"LINEAR\",Channels:1,RX:0f},{Tick:" + duration
                + ",Interpolation:\"LINEAR\",Channels:1,RX:-90f}]}],ScriptEvents:[{EventId:\"00000000-0000-0000-0000-"
                + String.format("%012d", ++events) + "\",Tick:" + Math.min(3, duration) + ",Enabled:1b,ScriptType:\"NPC\",Policy:\"LOOP\","
                + "Label:\"\",Language:\"ECMAScript\",Scripts:[\"function timeline(e){var d=e.npc.getMCEntity().display;"
                + "d.setName(d.getName()+'|'+e.clipName+' '+e.tick+' '+e.loopIndex)}\"]}]}";
    }

    static String binding(String slot, String name, int duration, int priority, String extra) {
        // `extra` goes into the clip, not the binding, which is where the throw's
        // "ProjectileAnchor:2" ends up.
        return "{Slot:\"" + slot + "\",Clip:" + clip(name, duration, extra) + ",Priority:" + priority
                + ",Interruptible:1b,Repeat:1b,Transition:0,Mask:\"UPPER\",Bones:[],Rate:1f,End:\"RESTORE\",Next:\"IDLE\"}";
    }
}
