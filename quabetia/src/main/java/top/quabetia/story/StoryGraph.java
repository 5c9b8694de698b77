/*
 * Builds a directed graph over dialogs and quests from their saved NBT and checks it for problems.
 * The constructor indexes resources by Key, then turns each one's reference fields into edges:
 * NEXT and TARGET edges for quests, and HOOK, JUMP and CONDITION edges for dialogs. diagnostics()
 * reports broken targets, unreferenced resources, quests without a completer, empty references and
 * cycles along JUMP and NEXT edges.
 */
package top.quabetia.story;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class StoryGraph {
    /**
     * The quest flag is part of identity, so (false, 5) and (true, 5) are different nodes.
     */
    public record Key(boolean quest, int id) {}

    public record Resource(Key key, String category, String title, CompoundTag data) {}

    public enum Relation {
        JUMP(-14256259, false),
        HOOK(-6720727, false),
        CONDITION(-8035448, true),
        TARGET(-13014632, true),
        NEXT(-6596306, false);

        public final int color;
        public final boolean dashed;

        Relation(int color, boolean dashed) {
            this.color = color;
            this.dashed = dashed;
        }

        /**
         * Lower-cases the constant name into a translation key, e.g. JUMP gives
         * quabetia.story.relation.jump; Locale.ROOT keeps it independent of the default locale.
         */
        public String key() {
            return "quabetia.story.relation." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * slot is the option, dialog-list or availability index the reference came from, or -1 for the
     * single-valued NEXT and HOOK fields.
     */
    public record Edge(Key from, Key to, Relation relation, int slot) {}
    public record Diagnostic(Key key, String message, Key target) {}

    /**
     * Keeps input order; a repeated key keeps the last resource, though edges are still read from
     * every input entry.
     */
    public final Map<Key, Resource> resources = new LinkedHashMap<>();
    public final List<Edge> edges = new ArrayList<>();

    public StoryGraph(Collection<Resource> input) {
        // Every key is indexed before any edge is read, so add() can accept a negative id that
        // names a resource appearing later in the input.
        input.forEach(value -> resources.put(value.key, value));
        for (Resource resource : input) {
            CompoundTag data = resource.data;
            if (resource.key.quest) {
                add(resource.key, true, data.getInt("NextQuestId"), Relation.NEXT, -1);
                ListTag dialogs = data.getList("QuestDialogs", Tag.TAG_COMPOUND);
                for (int i = 0; i < dialogs.size(); i++) {
                    CompoundTag target = dialogs.getCompound(i);
                    add(resource.key, false, target.getInt("Integer"), Relation.TARGET, target.getInt("Slot"));
                }
            } else {
                add(resource.key, true, data.getInt("DialogQuest"), Relation.HOOK, -1);
                ListTag options = data.getList("Options", Tag.TAG_COMPOUND);
                for (int i = 0; i < options.size(); i++) {
                    CompoundTag slot = options.getCompound(i);
                    CompoundTag option = slot.getCompound("Option");
                    if (option.getInt("OptionType") == 1)
                        add(resource.key, false, option.getInt("Dialog"), Relation.JUMP, slot.getInt("OptionSlot"));
                }

                // Slot 1 uses keys without a suffix and slots 2 to 4 append the number, e.g.
                // AvailabilityQuest3Id. A non-zero availability value enables the slot, stored as
                // index 0 to 3.
                for (int i = 1; i <= 4; i++) {
                    String suffix = i == 1 ? "" : Integer.toString(i);
                    if (data.getInt("AvailabilityDialog" + suffix) != 0)
                        add(resource.key, false, data.getInt("AvailabilityDialog" + suffix + "Id"), Relation.CONDITION, i - 1);
                    if (data.getInt("AvailabilityQuest" + suffix) != 0)
                        add(resource.key, true, data.getInt("AvailabilityQuest" + suffix + "Id"), Relation.CONDITION, i - 1);
                }
            }
        }
    }

    private void add(Key from, boolean quest, int id, Relation relation, int slot) {
        Key target = new Key(quest, id);
        // Non-negative ids always give an edge, even to a missing resource, which diagnostics()
        // then reports as broken; a negative id is kept only if a resource has exactly that key.
        if (id >= 0 || resources.containsKey(target))
            edges.add(new Edge(from, target, relation, slot));
    }

    public List<Edge> incoming(Key key) {
        return edges.stream().filter(edge -> edge.to.equals(key)).toList();
    }

    public List<Edge> outgoing(Key key) {
        return edges.stream().filter(edge -> edge.from.equals(key)).toList();
    }

    public List<Diagnostic> diagnostics() {
        List<Diagnostic> output = new ArrayList<>();
        for (Edge edge : edges)
            if (!resources.containsKey(edge.to))
                output.add(new Diagnostic(edge.from, "quabetia.story.broken", edge.to));

        Set<Key> referenced = new HashSet<>();
        edges.forEach(edge -> referenced.add(edge.to));
        for (Resource resource : resources.values()) {
            if (!referenced.contains(resource.key))
                output.add(new Diagnostic(resource.key, "quabetia.story.no_entry", null));
            if (resource.key.quest && resource.data.getInt("QuestCompletion") == 0 && resource.data.getString("CompleterNpc").isBlank())
                output.add(new Diagnostic(resource.key, "quabetia.story.empty_npc", null));
            if (!resource.key.quest) {
                ListTag options = resource.data.getList("Options", Tag.TAG_COMPOUND);
                for (int i = 0; i < options.size(); i++) {
                    CompoundTag option = options.getCompound(i).getCompound("Option");
                    // Negative ids without a resource never became edges, so they are reported
                    // here instead of as broken, while a missing option target of 0 shows up both
                    // here and as broken.
                    if (option.getInt("OptionType") == 1 && option.getInt("Dialog") <= 0 && !resources.containsKey(new Key(false, option.getInt("Dialog"))))
                        output.add(new Diagnostic(resource.key, "quabetia.story.empty_reference", null));
                }
                for (int i = 1; i <= 4; i++) {
                    String suffix = i == 1 ? "" : Integer.toString(i);
                    for (String type : List.of("Dialog", "Quest"))
                        if (resource.data.getInt("Availability" + type + suffix) != 0 && resource.data.getInt("Availability" + type + suffix + "Id") < 0
                                && !resources.containsKey(new Key(type.equals("Quest"), resource.data.getInt("Availability" + type + suffix + "Id"))))
                            output.add(new Diagnostic(resource.key, "quabetia.story.empty_reference", null));
                }
            }
        }

        // Only JUMP and NEXT edges are followed, so loops through HOOK, TARGET or CONDITION edges
        // are not reported.
        Map<Key, List<Key>> children = new HashMap<>();
        for (Edge edge : edges)
            if (edge.relation == Relation.JUMP || edge.relation == Relation.NEXT)
                children.computeIfAbsent(edge.from, ignored -> new ArrayList<>()).add(edge.to);
        // A key holds 1 while it is on the current depth-first path and 2 once its subtree is
        // done; unvisited keys are absent.
        Map<Key, Integer> state = new HashMap<>();
        record Visit(Key key, boolean exit) {}
        for (Key root : resources.keySet()) {
            if (state.containsKey(root))
                continue;

            ArrayDeque<Visit> stack = new ArrayDeque<>();
            stack.push(new Visit(root, false));
            while (!stack.isEmpty()) {
                Visit visit = stack.pop();
                if (visit.exit) {
                    state.put(visit.key, 2);
                    continue;
                }

                // A key still at 1 is an ancestor on the current path: for A jumping to B and B
                // back to A, popping A a second time reports a cycle on A.
                if (state.getOrDefault(visit.key, 0) == 1) {
                    output.add(new Diagnostic(visit.key, "quabetia.story.cycle", null));
                    continue;
                }

                if (state.containsKey(visit.key))
                    continue;

                state.put(visit.key, 1);
                // The exit marker lies below the children, so it pops only after the whole subtree
                // finishes; children go on in reverse to be visited in list order.
                stack.push(new Visit(visit.key, true));
                List<Key> next = children.getOrDefault(visit.key, List.of());
                for (int i = next.size() - 1; i >= 0; i--)
                    stack.push(new Visit(next.get(i), false));
            }
        }
        return output;
    }
}
