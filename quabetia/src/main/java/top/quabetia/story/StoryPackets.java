/*
 * Lets a client edit story quests, dialogs and their categories on the server through three
 * payloads: Save and Remove go to the server, and Result comes back. Each server handler runs on
 * the main thread. It first requires the wand in the main hand and the global quest or dialog
 * permission. It then compares the client's expected NBT against the server's current state before
 * changing anything, so an edit based on stale data is refused as a conflict. Every request ends
 * with a Result that echoes the client's token, carries an error key that is empty on success, and
 * holds the resulting NBT.
 */
package top.quabetia.story;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import noppes.npcs.CustomItems;
import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogCategory;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;

import top.quabetia.network.NetworkHandler;

public final class StoryPackets {
    /**
     * Request to create or update a quest, a dialog or a category. A category id below zero means
     * a new category; expected is the snapshot the client last saw.
     */
    public record Save(boolean quest, boolean categoryOnly, int category, int token, CompoundTag data, CompoundTag expected) implements CustomPacketPayload {
        public static final Type<Save> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("quabetia", "story_save"));
        public static final StreamCodec<FriendlyByteBuf, Save> STREAM_CODEC = StreamCodec.of((b, p) -> encode(p, b), Save::decode);

        @Override public Type<Save> type() { return TYPE; }

        /**
         * Field order here must match decode exactly, because the codec reads the fields back
         * positionally with no tags.
         */
        public static void encode(Save p, FriendlyByteBuf b) {
            b.writeBoolean(p.quest); b.writeBoolean(p.categoryOnly); b.writeInt(p.category); b.writeInt(p.token); b.writeNbt(p.data); b.writeNbt(p.expected);
        }

        public static Save decode(FriendlyByteBuf b) {
            return new Save(b.readBoolean(), b.readBoolean(), b.readInt(), b.readInt(), b.readNbt(), b.readNbt());
        }

        /**
         * The work is queued onto the main thread because the controllers' maps are not touched
         * from the network thread; a context without a server player is ignored silently.
         */
        public static void handle(Save p, IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) save(player, p);
            });
        }
    }

    /**
     * Server reply; category holds the id the request ended on, which for a newly created category
     * is the id the controller assigned.
     */
    public record Result(int token, boolean quest, boolean categoryOnly, int category, String error, CompoundTag data) implements CustomPacketPayload {
        public static final Type<Result> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("quabetia", "story_result"));
        public static final StreamCodec<FriendlyByteBuf, Result> STREAM_CODEC = StreamCodec.of((b, p) -> encode(p, b), Result::decode);

        @Override public Type<Result> type() { return TYPE; }

        public static void encode(Result p, FriendlyByteBuf b) {
            // The error key is written and read with the same 256-character limit, so a longer key
            // would fail to encode.
            b.writeInt(p.token); b.writeBoolean(p.quest); b.writeBoolean(p.categoryOnly); b.writeInt(p.category); b.writeUtf(p.error, 256); b.writeNbt(p.data);
        }

        public static Result decode(FriendlyByteBuf b) {
            return new Result(b.readInt(), b.readBoolean(), b.readBoolean(), b.readInt(), b.readUtf(256), b.readNbt());
        }

        /**
         * Hands the reply to whatever consumer NetworkHandler.storyResult currently holds, on the
         * client's main thread.
         */
        public static void handle(Result p, IPayloadContext context) {
            context.enqueueWork(() -> NetworkHandler.storyResult.accept(p));
        }
    }

    /**
     * Request to delete one quest or dialog, or a whole category when categoryOnly is set; id
     * names the target of that kind.
     */
    public record Remove(boolean quest, boolean categoryOnly, int id, int token, CompoundTag expected)
        implements CustomPacketPayload {
        public static final Type<Remove> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("quabetia", "story_remove"));
        public static final StreamCodec<FriendlyByteBuf, Remove> STREAM_CODEC = StreamCodec.of((b, p) -> encode(p, b), Remove::decode);

        @Override public Type<Remove> type() { return TYPE; }

        public static void encode(Remove p, FriendlyByteBuf b) {
            b.writeBoolean(p.quest); b.writeBoolean(p.categoryOnly); b.writeInt(p.id); b.writeInt(p.token);
            b.writeNbt(p.expected);
        }

        public static Remove decode(FriendlyByteBuf b) {
            return new Remove(b.readBoolean(), b.readBoolean(), b.readInt(), b.readInt(), b.readNbt());
        }

        public static void handle(Remove p, IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) remove(player, p);
            });
        }
    }

    /**
     * Save and Remove are registered server-bound only and Result client-bound only, so each
     * handler only ever runs on its own side.
     */
    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(Save.TYPE, Save.STREAM_CODEC, Save::handle);
        registrar.playToClient(Result.TYPE, Result.STREAM_CODEC, Result::handle);
        registrar.playToServer(Remove.TYPE, Remove.STREAM_CODEC, Remove::handle);
    }

    /**
     * Builds the comparison form of a category: its Title plus an Items list of every member saved
     * through StoryDraft.stable and sorted by id, so the map's iteration order cannot change the
     * result. A missing category yields an empty tag, which callers treat as "missing".
     */
    public static CompoundTag categorySnapshot(HolderLookup.Provider lookup, boolean quest, int id) {
        CompoundTag t = new CompoundTag();
        ListTag items = new ListTag();
        if (quest) {
            QuestCategory c = QuestController.instance.categories.get(id);
            if (c == null) return t;
            t.putString("Title", c.title);
            c.quests.values().stream().sorted(Comparator.comparingInt(q -> q.id))
                .forEach(q -> items.add(StoryDraft.stable(q.save(lookup, new CompoundTag()))));
        } else {
            DialogCategory c = DialogController.instance.categories.get(id);
            if (c == null) return t;
            t.putString("Title", c.title);
            c.dialogs.values().stream().sorted(Comparator.comparingInt(d -> d.id))
                .forEach(d -> items.add(StoryDraft.stable(d.save(lookup, new CompoundTag()))));
        }
        t.put("Items", items);
        return t;
    }

    /**
     * Uses the same checks as save, but compares against stable forms on both sides and reports
     * any exception as remove_failed instead of invalid.
     */
    private static void remove(ServerPlayer player, Remove p) {
        HolderLookup.Provider lookup = player.registryAccess();
        String error = "";
        CompoundTag result = new CompoundTag();
        result.putBoolean("Removed", true);
        result.putInt("Id", p.id);
        try {
            // Authorisation is checked first, so a denied player never learns whether the target
            // exists.
            if (player.getMainHandItem().getItem() != CustomItems.wand
                || !CustomNpcsPermissions.hasPermission(player,
                    p.quest ? CustomNpcsPermissions.GLOBAL_QUEST : CustomNpcsPermissions.GLOBAL_DIALOG))
                error = "quabetia.story.denied";
            else if (p.expected == null || p.id < 0)
                error = "quabetia.story.invalid";
            else {
                // Current server state for the target; a missing quest or dialog becomes an empty
                // tag, matching categorySnapshot's empty result for a missing category.
                CompoundTag current = p.categoryOnly ? categorySnapshot(lookup, p.quest, p.id)
                    : p.quest
                    ? (QuestController.instance.get(p.id) == null ? new CompoundTag() : QuestController.instance.get(p.id).save(lookup, new CompoundTag()))
                    : (DialogController.instance.get(p.id) == null ? new CompoundTag() : DialogController.instance.get(p.id).save(lookup, new CompoundTag()));
                // Both sides go through StoryDraft.stable before comparing, so only real content
                // differences count as a conflict.
                if (current.isEmpty()) error = "quabetia.story.missing";
                else if (!StoryDraft.stable(current).equals(StoryDraft.stable(p.expected)))
                    error = "quabetia.story.conflict";
                else if (p.quest)
                    if (p.categoryOnly) {
                        QuestCategory c = QuestController.instance.categories.get(p.id);
                        // Iterates over a copy because removeQuest may modify the category's map
                        // while the loop walks it.
                        for (Quest q : List.copyOf(c.quests.values())) {
                            QuestController.instance.removeQuest(q);
                            // Each removal is verified through the controller, and any leftover
                            // becomes an exception that the catch turns into remove_failed.
                            if (QuestController.instance.get(q.id) != null)
                                throw new IllegalStateException("remove quest");
                        }
                        // The category itself is removed only after every member is gone, and its
                        // absence is checked the same way.
                        QuestController.instance.removeCategory(p.id);
                        if (QuestController.instance.categories.containsKey(p.id))
                            throw new IllegalStateException("remove category");
                    } else {
                        QuestController.instance.removeQuest(QuestController.instance.get(p.id));
                        if (QuestController.instance.get(p.id) != null)
                            throw new IllegalStateException("remove quest");
                    }
                else if (p.categoryOnly) {
                    DialogCategory c = DialogController.instance.categories.get(p.id);
                    for (Dialog d : List.copyOf(c.dialogs.values())) {
                        DialogController.instance.removeDialog(d);
                        if (DialogController.instance.get(d.id) != null)
                            throw new IllegalStateException("remove dialog");
                    }
                    DialogController.instance.removeCategory(p.id);
                    if (DialogController.instance.categories.containsKey(p.id))
                        throw new IllegalStateException("remove category");
                } else {
                    DialogController.instance.removeDialog(DialogController.instance.get(p.id));
                    if (DialogController.instance.get(p.id) != null)
                        throw new IllegalStateException("remove dialog");
                }
            }
        } catch (RuntimeException e) {
            // Exceptions from the controllers or from the verification checks above all end up
            // here; the reply is still sent below.
            error = "quabetia.story.remove_failed";
        }
        // The reply is sent on every path, including denial and failure, so the client can always
        // resolve the request with this token.
        PacketDistributor.sendToPlayer(player, new Result(p.token, p.quest, p.categoryOnly, p.id, error, result));
    }

    /**
     * Writes the client's data if authorisation, validation and the optimistic check all pass. Any
     * RuntimeException, including the option checks below, is reported as invalid.
     */
    private static void save(ServerPlayer player, Save p) {
        HolderLookup.Provider lookup = player.registryAccess();
        String error = "";
        CompoundTag result = new CompoundTag();
        int categoryId = p.category;
        try {
            // Validation requires a non-blank title under "Title" for categories and quests and
            // "DialogTitle" for dialogs. It also rejects data with more than 256 top-level keys.
            if (player.getMainHandItem().getItem() != CustomItems.wand
                || !CustomNpcsPermissions.hasPermission(player, p.quest ? CustomNpcsPermissions.GLOBAL_QUEST
                : CustomNpcsPermissions.GLOBAL_DIALOG))
                error = "quabetia.story.denied";
            else if (p.data == null || p.expected == null || p.data.size() > 256
                || p.data.getString(p.categoryOnly || p.quest ? "Title" : "DialogTitle").isBlank())
                error = "quabetia.story.invalid";
            else if (p.categoryOnly && p.category >= 0 && categorySnapshot(lookup, p.quest, p.category).isEmpty())
                error = "quabetia.story.missing";
            else if (p.categoryOnly && p.category >= 0
                && !categorySnapshot(lookup, p.quest, p.category).equals(p.expected))
                error = "quabetia.story.conflict";
            else if (p.categoryOnly) {
                // A fresh category object replaces the stored one. For an existing id it takes
                // over that id and all its members, so only the title changes.
                if (p.quest) {
                    QuestCategory cat = new QuestCategory();
                    if (p.category >= 0) {
                        cat.id = p.category;
                        cat.quests.putAll(QuestController.instance.categories.get(p.category).quests);
                    }
                    cat.title = p.data.getString("Title");
                    QuestController.instance.saveCategory(lookup, cat);
                    // saveCategory must have stored this exact instance under its id; anything
                    // else aborts the save as invalid.
                    if (QuestController.instance.categories.get(cat.id) != cat)
                        throw new IllegalStateException("save category");
                    // Members still point at a category object whose title is updated here, so
                    // their category titles match the new one.
                    cat.quests.values().forEach(q -> q.category.title = cat.title);
                    // For a new category this reports the id the controller assigned (e.g. a
                    // request with category -1 can come back as 5).
                    categoryId = cat.id;
                    result.putString("Title", cat.title);
                } else {
                    DialogCategory cat = new DialogCategory();
                    if (p.category >= 0) {
                        cat.id = p.category;
                        cat.dialogs.putAll(DialogController.instance.categories.get(p.category).dialogs);
                    }
                    cat.title = p.data.getString("Title");
                    DialogController.instance.saveCategory(lookup, cat);
                    if (DialogController.instance.categories.get(cat.id) != cat)
                        throw new IllegalStateException("save category");
                    cat.dialogs.values().forEach(d -> d.category.title = cat.title);
                    categoryId = cat.id;
                    result.putString("Title", cat.title);
                }
            } else if (p.quest) {
                // The quest's own Id decides create versus update: below zero creates a new quest;
                // zero or more must name an existing quest in this very category. For example, Id
                // 12 in category 3 fails as missing if quest 12 lives in category 4.
                QuestCategory cat = QuestController.instance.categories.get(p.category);
                Quest old = QuestController.instance.get(p.data.getInt("Id"));
                if (cat == null || p.data.getInt("Id") >= 0 && (old == null || old.category.id != cat.id))
                    error = "quabetia.story.missing";
                else if (old != null && !StoryDraft.stable(old.save(lookup, new CompoundTag()))
                    .equals(StoryDraft.stable(p.expected)))
                    error = "quabetia.story.conflict";
                else {
                    // The quest is rebuilt from the client's NBT rather than patched. Its task's
                    // questId is set only after saveQuest, once the quest's id is final.
                    Quest q = new Quest(cat);
                    q.questInterface = null;
                    q.readNBT(lookup, p.data);
                    QuestController.instance.saveQuest(lookup, cat, q);
                    q.questInterface.questId = q.id;
                    result = q.save(lookup, new CompoundTag());
                }
            } else {
                DialogCategory cat = DialogController.instance.categories.get(p.category);
                Dialog old = DialogController.instance.get(p.data.getInt("DialogId"));
                if (cat == null || p.data.getInt("DialogId") >= 0 && (old == null || old.category.id != cat.id))
                    error = "quabetia.story.missing";
                else if (old != null && !StoryDraft.stable(old.save(lookup, new CompoundTag()))
                    .equals(StoryDraft.stable(p.expected)))
                    error = "quabetia.story.conflict";
                else {
                    // Option slots must lie in 0..5 and be unique, and option types in 0..4. A
                    // violation throws and is reported as invalid before the dialog is built.
                    ListTag options = p.data.getList("Options", Tag.TAG_COMPOUND);
                    HashSet<Integer> slots = new HashSet<>();
                    for (int i = 0; i < options.size(); i++) {
                        int slot = options.getCompound(i).getInt("OptionSlot");
                        if (slot < 0 || slot >= 6 || !slots.add(slot))
                            throw new IllegalArgumentException("slot");
                        int type = options.getCompound(i).getCompound("Option").getInt("OptionType");
                        if (type < 0 || type > 4)
                            throw new IllegalArgumentException("option type");
                    }
                    Dialog d = new Dialog(cat);
                    d.readNBT(lookup, p.data);
                    DialogController.instance.saveDialog(lookup, cat, d);
                    // On success the result is the freshly saved NBT, so the client can replace
                    // its draft with the server's form, including any newly assigned id.
                    result = d.save(lookup, new CompoundTag());
                }
            }
        } catch (RuntimeException e) {
            error = "quabetia.story.invalid";
        }
        // categoryId starts as the request's category and changes only after a category save
        // succeeds.
        PacketDistributor.sendToPlayer(player, new Result(p.token, p.quest, p.categoryOnly, categoryId, error, result));
    }

    private StoryPackets() {}
}
