/*
 * Runs a full-screen workbench for editing NPC dialogs and quests side by side. Everything is
 * drawn and hit-tested in a fixed W by H layout, and init scales and centres that layout in the
 * window. changed() rebuilds a StoryGraph from the controllers' saved resources, with each open
 * tab's draft replacing its saved copy. Selecting a node or tree row opens a tab, and the tab's
 * native editor is embedded in the canvas. The other views draw the graph or its diagnostics. Save
 * and remove packets carry tokens, and replies return through the static receive to the open
 * instance. Links to drafts without an id wait as pending references until those drafts are saved.
 */
package top.quabetia.story.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

import noppes.npcs.NoppesUtilServer;
import noppes.npcs.client.gui.global.GuiNPCManageQuest;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogCategory;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.quests.QuestDialog;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import top.quabetia.story.StoryDraft;
import top.quabetia.story.StoryGraph;
import top.quabetia.story.StoryPackets;
import top.quabetia.story.StoryReference;

public final class StoryWorkbench extends GuiNPCInterface {
    /**
     * Layout constants, in unscaled layout units. Every draw call and every mouse coordinate
     * passes through left, top and scale from init before these values are used. EX, EY, EW and EH
     * bound the central canvas, which inCanvas and clip also use.
     */
    private static final int W = 900, H = 500, EX = 184, EY = 126, EW = 520, EH = 340;
    /**
     * The document tab strip runs from EX to TAB_END. TAB_SPACE is the width handed to
     * StoryTabLayout when it scrolls or clamps tabOffset.
     */
    private static final int INSPECTOR_X = 712, INSPECTOR_W = 180, TAB_Y = 36, TAB_H = 28, TAB_END = 864, TAB_SPACE = 680;
    /**
     * The tree shows TREE_ROWS rows of ROW_H each, starting at TREE_Y. The two colors are the
     * accents used for dialogs and quests throughout the screen.
     */
    private static final int TREE_Y = 188, TREE_ROWS = 12, ROW_H = 20, DIALOG_COLOR = -14256259, QUEST_COLOR = -6720727;
    /**
     * Shared by all packets this screen sends. It is pre-incremented, so the first token is 1, and
     * the value is stored on the draft or in removeToken so that replies can be matched.
     */
    private static int nextToken;
    /**
     * The instance that receive forwards server results to. The constructor sets it and exit
     * clears it, so results that arrive after closing are dropped.
     */
    private static StoryWorkbench receiving;

    private final Screen returnTo;
    /**
     * Insertion order is the tab order. It drives the tab strip, the overflow menu, Ctrl+Tab, and
     * which neighbour becomes active when a tab closes. Keys with negative ids belong to drafts
     * that have never been saved.
     */
    private final Map<StoryGraph.Key, StoryDraft> tabs = new LinkedHashMap<>();
    /**
     * Native editors are cached per tab so that init can reuse them. result() moves the cached
     * editor when a first save changes the key.
     */
    private final Map<StoryGraph.Key, GuiBasic> editors = new HashMap<>();
    /**
     * Card positions in graph units, before zoom and pan are applied. The arrays are mutated in
     * place while a card is dragged.
     */
    private final Map<StoryGraph.Key, float[]> positions = new HashMap<>();
    /**
     * Holds folder ids such as "D3" or "Q3", built in rebuildRows. Membership means the folder is
     * shown collapsed.
     */
    private final Set<String> collapsed = new HashSet<>();
    private final List<Button> buttons = new ArrayList<>();
    private final List<DocumentTab> documentTabs = new ArrayList<>();
    private final List<TreeRow> rows = new ArrayList<>();

    /**
     * Folder header rows have a null key and a folder id. Resource rows carry a key and a null
     * folder.
     */
    private record TreeRow(String label, StoryGraph.Key key, boolean quest, int category, String folder) {}

    /**
     * Starts empty so that rendering and lookups never meet a null graph before the first
     * changed().
     */
    private StoryGraph graph = new StoryGraph(List.of());
    private StoryGraph.Key active, selected, dragging, graphFocus;
    private StoryGraph.Edge selectedEdge;
    /**
     * view selects 0 edit, 1 flow, 2 quests, 3 overview or 4 check, matching the ViewButton
     * targets. localId counts down from -1000 to give each unsaved draft a unique negative key.
     * The value -1 means no slot or no category.
     */
    private int view = 0, treeScroll, diagnosticsScroll, tabOffset, localId = -1000, selectedSlot = -1, dialogCategory = -1, questCategory = -1;
    /**
     * scale, left and top map window pixels to layout units. zoom, panX and panY then map graph
     * units into the canvas, as sx and sy show.
     */
    private float scale = 1.0F, left, top, zoom = 1.0F, panX = 12.0F, panY = 16.0F;
    private StoryClip.Viewport nativeViewport = new StoryClip.Viewport(EX, EY, 1.0F);
    /**
     * revealActiveTab starts true so that the first buildDocumentTabs scrolls the active tab into
     * view. Each build consumes the flag.
     */
    private boolean panning, sidebarQuest, folderSelected, nativeFocused, revealActiveTab = true;
    /**
     * While true, a Remove packet is outstanding. Saves, creation and folder actions are refused
     * until removed() matches removeToken.
     */
    private boolean removing;
    private int removeToken;
    private List<StoryGraph.Key> removeKeys = List.of();
    private GuiBasic editor;
    private EditBox search, name;
    /**
     * status is the footer text. saveError keeps an error from one result of a batch so that later
     * successful results in the same batch do not overwrite it.
     */
    private String filter = "", status = "", promptLabel = "", saveError = "";
    private Consumer<String> prompt;
    /**
     * A tri-state value. null means nothing is waiting. A Boolean means a resource of that kind
     * should be created once a folder of the same kind has been created.
     */
    private Boolean createAfterCategory;
    /**
     * Set by chooseReference just before create(). The new draft then becomes the target of this
     * link, and both fields are cleared.
     */
    private StoryDraft linkOrigin;
    private StoryReference createReference;

    /**
     * A link from owner to a draft that has no id yet. nativeState is the owner's state for that
     * reference when the link was recorded. changed() drops the entry as soon as the owner's live
     * state differs, so editing the same slot another way cancels the pending link.
     */
    private record PendingReference(StoryDraft owner, StoryReference reference, StoryDraft target,
                                    QuestDialog targetConfig, CompoundTag nativeState) {
        /**
         * References with a captured QuestDialog stay valid only while the owner's quest still
         * holds that exact object. Swapping the quest interface makes the link stale.
         */
        boolean current() { return targetConfig == null || owner.quest.questInterface == targetConfig; }

        /**
         * Other references read the live state from the owner's snapshot. Quest dialog targets
         * build Id and Mode directly from the captured config, and Id is -1 when that slot has no
         * dialog.
         */
        CompoundTag state() {
            if (targetConfig == null) return reference.state(owner.snapshot());
            CompoundTag result = new CompoundTag();
            result.putInt("Id", targetConfig.dialogs.getOrDefault(reference.slot(), -1));
            result.putInt("Mode", 0);
            return result;
        }
    }

    private final List<PendingReference> pendingReferences = new ArrayList<>();
    /**
     * Identity set of drafts in an unfinished save batch. Drafts are compared by reference, and
     * membership blocks closing, exiting and editing until resolveReferences removes the draft.
     */
    private final Set<StoryDraft> saveIntent = Collections.newSetFromMap(new IdentityHashMap<>());
    private final StoryProperties properties = new StoryProperties(this);
    private List<String> choices;
    private IntConsumer choiceAction;
    private int choiceScroll, ticks;

    /**
     * Registers this screen as the packet receiver. Escape is handled by keyPressed through
     * onClose so that unsaved tabs get a confirmation. changed() builds the first graph and tree
     * rows.
     */
    public StoryWorkbench(Screen returnTo, EntityNPCInterface npc) {
        super(npc);
        this.returnTo = returnTo;
        receiving = this;
        drawDefaultBackground = false;
        closeOnEsc = false;
        changed();
    }

    /**
     * Passes args to I18n.get as format arguments for the translated pattern.
     */
    static String tr(String key, Object... args) { return I18n.get(key, args); }

    /**
     * Combines kind, id and title. Quest 7 titled "Intro" gives the quest label, then "#7 ·
     * Intro". A draft with id -1001 shows the draft label in place of the number, and a key
     * missing from the graph shows the missing label.
     */
    private String title(StoryGraph.Key key) {
        StoryGraph.Resource r = graph.resources.get(key);
        return tr(key.quest() ? "quabetia.story.kind_quest" : "quabetia.story.kind_dialog") + " " + (key.id() < 0 ? tr("quabetia.story.draft") : "#" + key.id()) + " · " + (r == null ? tr("quabetia.story.missing_short") : r.title());
    }

    @Override
    public void init() {
        // init rebuilds every widget, so focus is dropped first. Otherwise a native text field or
        // a removed widget could keep receiving keys.
        GuiTextFieldNop.unfocus();
        setFocused(null);
        nativeFocused = false;
        clearWidgets();
        // The scale fits W by H into the window with an 8-pixel margin on each side. A 916 by 516
        // window gives min(900/900, 500/500) = 1.0, and a 466 by 266 window gives 0.5. Math.max(1,
        // ...) keeps the scale positive in tiny windows.
        scale = Math.min(Math.max(1, width - 16) / (float) W, Math.max(1, height - 16) / (float) H);
        left = (width - W * scale) / 2.0F;
        top = (height - H * scale) / 2.0F;
        buttons.clear();
        documentTabs.clear();
        // Saving the current tab needs an active tab that is not saving, queued or blocked by a
        // removal.
        selectedButton(460, 472, 80, 20, tr("quabetia.story.save_current"), this::saveActive, true, -12092859).active = active != null && !editLocked();
        button(buttons, 546, 472, 90, 20, tr("quabetia.story.save_all"), this::saveAll).active = !removing;
        button(buttons, 642, 472, 62, 20, tr("gui.back"), this::onClose);

        selectedButton(16, 62, 72, 20, tr("quabetia.story.kind_dialog"), () -> setKind(false), !sidebarQuest, DIALOG_COLOR);
        selectedButton(92, 62, 76, 20, tr("quabetia.story.kind_quest"), () -> setKind(true), sidebarQuest, QUEST_COLOR);
        search = new EditBox(font, 16, 90, 152, 20, Component.translatable("quabetia.story.search"));
        search.setMaxLength(256);
        search.setValue(filter);
        search.setHint(Component.translatable("quabetia.story.search"));
        search.setResponder(v -> {
            filter = v;
            treeScroll = 0;
            rebuildRows();
        });
        addWidget(search);
        // The create button label, tooltip and action follow the kind currently shown in the
        // sidebar.
        Button newResource = button(buttons, 16, 118, 152, 20, tr(sidebarQuest ? "quabetia.story.create_quest_resource" : "quabetia.story.create_dialog_resource"), () -> create(sidebarQuest));
        newResource.active = !removing;
        newResource.setTooltip(Tooltip.create(Component.translatable(sidebarQuest ? "quabetia.story.create_quest_tip" : "quabetia.story.create_dialog_tip")));
        Button newFolder = button(buttons, 16, 144, 152, 20, tr(sidebarQuest ? "quabetia.story.create_quest_folder" : "quabetia.story.create_dialog_folder"), () -> createCategory(sidebarQuest));
        newFolder.active = !removing;
        newFolder.setTooltip(Tooltip.create(Component.translatable(sidebarQuest ? "quabetia.story.create_quest_folder_tip" : "quabetia.story.create_dialog_folder_tip")));
        // Folder rename and delete need a selected category that still exists in the controller.
        button(buttons, 16, 448, 72, 20, tr("quabetia.story.rename_folder"), this::renameCategory).active = hasCategory() && !removing;
        button(buttons, 92, 448, 76, 20, tr("quabetia.story.delete_folder"), this::deleteCategory).active = hasCategory() && !removing;

        buildDocumentTabs();
        // Opens a picker listing all open tabs, including tabs scrolled out of the strip. It is
        // disabled when no tab is open.
        button(buttons, 868, TAB_Y, 24, TAB_H, "▾", this::chooseDocument).active = !tabs.isEmpty();

        // Each view button's width is its label width plus 24, clamped to 90..132. The loop index
        // becomes the button's target view, and the check button that follows targets view 4.
        String[] modes = {"edit", "flow", "quests", "overview"};
        int vx = EX;
        for (int i = 0; i < modes.length; i++) {
            String label = tr("quabetia.story.view." + modes[i]);
            int vw = Math.min(132, Math.max(90, font.width(label) + 24));
            ViewButton b = new ViewButton(vx, 72, vw, label, i);
            buttons.add(b);
            addWidget(b);
            vx += vw + 4;
        }
        ViewButton check = new ViewButton(vx, 72, Math.max(82, font.width(tr("quabetia.story.check")) + 24), tr("quabetia.story.check"), 4);
        buttons.add(check);
        addWidget(check);
        // Zoom, fit, layout and connect exist only in the graph views 1 to 3.
        if (view > 0 && view < 4) {
            // Both zoom buttons zoom around the canvas centre, by factors 0.8 and 1.25.
            button(buttons, 184, 102, 24, 20, "−", () -> zoomAt(0.8, EX + EW / 2.0, EY + EH / 2.0));
            button(buttons, 212, 102, 24, 20, "+", () -> zoomAt(1.25, EX + EW / 2.0, EY + EH / 2.0));
            WorkbenchButton percent = (WorkbenchButton) button(buttons, 240, 102, 54, 20, "100%", () -> {
                zoom = 1.0F;
                centerSelected();
            });
            // The label is recomputed every frame, so a zoom of 1.25 shows "125%".
            percent.dynamicLabel = () -> Math.round(zoom * 100.0F) + "%";
            button(buttons, 300, 102, 68, 20, tr("quabetia.story.fit"), this::fit);
            button(buttons, 372, 102, 68, 20, tr("quabetia.story.layout"), this::layout);
            button(buttons, 448, 102, 88, 20, tr("quabetia.story.connect"), this::connect).active = active != null && !editLocked();
        }
        button(buttons, 724, 102, 80, 20, tr("quabetia.story.revert"), this::revert).active = active != null && !editLocked();
        button(buttons, 808, 102, 84, 20, tr("quabetia.story.delete_resource"), this::deleteResource).active = active != null && !editLocked();

        if (active != null) {
            // The editor is created once per tab and reused on later inits, chosen by the draft's
            // kind.
            editor = editors.computeIfAbsent(active, k -> {
                StoryDraft d = tabs.get(k);
                return d.isQuest() ? new NativeStoryEditors.QuestEditor(d, this) : new NativeStoryEditors.DialogEditor(d, this);
            });
            if (editor instanceof GuiNPCInterface gui) gui.npc = npc;
            // The editor's image is fitted into 512 by 332. An image of 256 by 216 gives min(2.0,
            // 1.537) = 1.537. The editor is then initialised with the canvas size divided by that
            // scale, so its own layout fills the canvas.
            nativeViewport = new StoryClip.Viewport(EX, EY, Math.min(512.0F / editor.imageWidth, 332.0F / editor.imageHeight));
            editor.init(minecraft, (int) (EW / nativeViewport.scale()), (int) (EH / nativeViewport.scale()));
            // Points the editor's wrapper back at this screen.
            editor.wrapper.parent = this;
        } else editor = null;
        // The graph and properties are rebuilt after the widgets. A graph view with no card
        // positions yet gets an automatic layout.
        changed();
        refreshProperties();
        if (view > 0 && view < 4 && positions.isEmpty()) layout();
    }

    private List<Integer> tabWidths() {
        // Each tab is its title width plus 54, clamped to 108..196. A 40-pixel title gives 108 and
        // a 170-pixel title gives 196.
        return tabs.values().stream().map(d -> Math.max(108, Math.min(196, font.width(d.title()) + 54))).toList();
    }

    /**
     * Replaces the tab widgets. The offset is either scrolled to reveal the active tab's index,
     * which is -1 when nothing is active, or only clamped. Only tabs that overlap [EX, TAB_END)
     * become widgets, but x still advances past hidden ones so that positions stay consistent.
     */
    private void buildDocumentTabs() {
        for (DocumentTab tab : documentTabs) removeWidget(tab);
        documentTabs.clear();
        List<Integer> widths = tabWidths();
        List<StoryGraph.Key> keys = new ArrayList<>(tabs.keySet());
        tabOffset = revealActiveTab
                ? StoryTabLayout.reveal(widths, TAB_SPACE, tabOffset, keys.indexOf(active))
                : StoryTabLayout.clamp(widths, TAB_SPACE, tabOffset);
        revealActiveTab = false;
        int x = EX - tabOffset;
        for (int i = 0; i < keys.size(); i++) {
            int w = widths.get(i);
            if (x + w > EX && x < TAB_END) {
                DocumentTab tab = new DocumentTab(keys.get(i), x, w);
                documentTabs.add(tab);
                addWidget(tab);
            }
            x += w;
        }
    }

    private void chooseDocument() {
        List<StoryGraph.Key> keys = new ArrayList<>(tabs.keySet());
        // Dirty tabs get " *". The chosen index maps back through the same key list that built the
        // labels.
        choose(tr("quabetia.story.open_documents"), keys.stream()
                .map(k -> title(k) + (dirty(k) ? " *" : "")).toList(), i -> open(keys.get(i)));
    }

    private final class DocumentTab extends net.minecraft.client.gui.components.Button {
        private final StoryGraph.Key key;

        DocumentTab(StoryGraph.Key key, int x, int w) {
            super(x, TAB_Y, w, TAB_H, Component.literal(tabs.get(key).title()), ignored -> open(key), DEFAULT_NARRATION);
            this.key = key;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            StoryDraft draft = tabs.get(key);
            boolean chosen = key.equals(StoryWorkbench.this.active);
            // A tab can extend past the strip when it is partly scrolled away. Hover is therefore
            // clipped to the visible strip.
            boolean hover = mx >= Math.max(EX, getX()) && mx < Math.min(TAB_END, getX() + getWidth()) && my >= TAB_Y && my < TAB_Y + TAB_H;
            int x = getX(), end = x + getWidth();
            g.fill(x, TAB_Y + 2, end - 1, TAB_Y + TAB_H, chosen ? -2039592 : hover ? -4013382 : -6118757);
            g.fill(x, TAB_Y + 2, end - 1, TAB_Y + 3, chosen ? -1 : -3026488);
            g.fill(end - 1, TAB_Y + 3, end, TAB_Y + TAB_H, -10066338);
            if (chosen) g.fill(x, TAB_Y + 2, end - 1, TAB_Y + 5, draft.isQuest() ? QUEST_COLOR : DIALOG_COLOR);
            g.renderItem(new ItemStack(draft.isQuest() ? Items.PAPER : Items.WRITABLE_BOOK), x + 6, TAB_Y + 8);
            text(g, shorten(draft.title(), getWidth() - 54), x + 26, TAB_Y + 11, -14407644);
            // A small marker drawn left of the close button while the tab has unsaved changes.
            if (dirty(key)) g.fill(end - 29, TAB_Y + 13, end - 25, TAB_Y + 17, -6856662);
            // The last 22 pixels of a tab form the close button, which matches the click test in
            // mouseClicked.
            boolean closeHover = hover && mx >= end - 22;
            if (closeHover) g.fill(end - 22, TAB_Y + 7, end - 4, TAB_Y + 25, -7387840);
            text(g, "×", end - 17, TAB_Y + 11, closeHover ? -1 : -12302272);
            // The tooltip is rebuilt while hovered so that it reflects the current title and dirty
            // state.
            if (hover) setTooltip(Tooltip.create(Component.literal(title(key) + (dirty(key) ? " · " + tr("quabetia.story.unsaved") : ""))));
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Clicks on the hidden part of a partly scrolled tab are rejected, so they fall
            // through to other widgets.
            if (mx < Math.max(EX, getX()) || mx >= Math.min(TAB_END, getX() + getWidth()) || my < TAB_Y || my >= TAB_Y + TAB_H) return false;
            // A middle click anywhere on the tab, or a left click in the close area, closes it.
            // Any other click opens the tab.
            if (button == 2 || (button == 0 && mx >= getX() + getWidth() - 22)) { closeTab(key); return true; }
            return super.mouseClicked(mx, my, button);
        }
    }

    private final class ViewButton extends net.minecraft.client.gui.components.Button {
        private final int target;
        ViewButton(int x, int y, int w, String label, int target) {
            super(x, y, w, 24, Component.literal(label), ignored -> setView(target), DEFAULT_NARRATION);
            this.target = target;
            setTooltip(Tooltip.create(Component.literal(label)));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            boolean chosen = view == target;
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            // Gives each view its own accent color. Target 4, the check view, falls to the
            // default.
            int color = switch (target) {
                case 0 -> -12092859;
                case 1 -> DIALOG_COLOR;
                case 2 -> QUEST_COLOR;
                case 3 -> -10326372;
                default -> -5347779;
            };
            int light = chosen ? -5391198 : -1249572;
            int dark = chosen ? -14669021 : -11182511;
            g.fill(x, y, x + w, y + h, chosen ? -12234421 : isHoveredOrFocused() ? -3222846 : -4932950);
            g.fill(x, y, x + w, y + 2, chosen ? dark : light);
            g.fill(x, y, x + 2, y + h, chosen ? dark : light);
            g.fill(x, y + h - 2, x + w, y + h, chosen ? light : dark);
            g.fill(x + w - 2, y, x + w, y + h, chosen ? light : dark);
            g.fill(x + 4, y + 4, x + 8, y + h - 4, color);
            if (chosen) g.renderOutline(x + 2, y + 2, w - 4, h - 4, color);
            text(g, shorten(getMessage().getString(), w - 24), x + 12, y + 8, chosen ? 0xFFFFFFFF : -14274522);
        }
    }

    /**
     * Adds the button both to a list, which this screen's render and click loops walk, and to the
     * widget children.
     */
    private Button button(List<Button> group, int x, int y, int w, int h, String text, Runnable action) {
        Button b = new WorkbenchButton(x, y, w, h, text, action);
        group.add(b);
        addWidget(b);
        return b;
    }

    private WorkbenchButton selectedButton(int x, int y, int w, int h, String label, Runnable action, boolean chosen, int color) {
        WorkbenchButton b = (WorkbenchButton) button(buttons, x, y, w, h, label, action);
        b.chosen = chosen;
        b.accent = color;
        return b;
    }

    private final class WorkbenchButton extends net.minecraft.client.gui.components.Button {
        private boolean chosen;
        private int accent = DIALOG_COLOR;
        private Supplier<String> dynamicLabel;

        WorkbenchButton(int x, int y, int w, int h, String label, Runnable action) {
            super(x, y, w, h, Component.literal(label), ignored -> action.run(), DEFAULT_NARRATION);
            setTooltip(Tooltip.create(Component.literal(label)));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // A dynamic label replaces the message every frame before it is shortened.
            if (dynamicLabel != null) setMessage(Component.literal(dynamicLabel.get()));
            String full = getMessage().getString();
            // The label is shortened only while drawing and then restored. getMessage keeps the
            // full text for narration and for the next frame's measurement.
            setMessage(Component.literal(shorten(full, getWidth() - 10)));
            super.renderWidget(g, mx, my, partial);
            setMessage(Component.literal(full));
            if (chosen) {
                g.renderOutline(getX(), getY(), getWidth(), getHeight(), accent);
                g.fill(getX() + 1, getY() + getHeight() - 3, getX() + getWidth() - 1, getY() + getHeight() - 1, accent);
            }
        }
    }

    /**
     * Switching the sidebar kind drops any folder selection and scroll. init then rebuilds the
     * buttons whose labels depend on the kind.
     */
    private void setKind(boolean quest) {
        sidebarQuest = quest;
        folderSelected = false;
        treeScroll = 0;
        init();
    }

    private boolean hasCategory() {
        // Checks the selected id against the live controller. After a folder is deleted, this
        // turns false and folder actions become inactive.
        return sidebarQuest ? QuestController.instance.categories.containsKey(questCategory) : DialogController.instance.categories.containsKey(dialogCategory);
    }

    private int currentCategory() { return sidebarQuest ? questCategory : dialogCategory; }

    private String currentCategoryName() {
        if (!hasCategory()) return tr("quabetia.story.choose_folder");
        return sidebarQuest
                ? QuestController.instance.categories.get(questCategory).title
                : DialogController.instance.categories.get(dialogCategory).title;
    }

    private String shorten(String s, int pixels) {
        // When the text is too wide, it is cut to the width minus the ellipsis and "…" is
        // appended. Math.max(0, ...) handles widths narrower than the ellipsis.
        return font.width(s) <= pixels ? s : font.plainSubstrByWidth(s, Math.max(0, pixels - font.width("…"))) + "…";
    }

    private void setView(int target) {
        // The view does not change while a native panel cannot be closed. flush then writes the
        // editor's inputs before init replaces the widgets.
        if (!finishPanels()) return;
        flush();
        view = target;
        selectedEdge = null;
        graphFocus = null;
        changed();
        init();
        // The layout notice from an earlier layout() is cleared so that it does not linger in the
        // new view. Graph views are refitted.
        if (status.equals(tr("quabetia.story.layout_done"))) status = "";
        if (view > 0 && view < 4) fit();
    }

    void changed() {
        // Drops pending links whose owner no longer matches the state recorded at link time.
        pendingReferences.removeIf(p -> !p.nativeState().equals(p.state()));
        List<StoryGraph.Resource> list = new ArrayList<>();
        // Every saved dialog and quest becomes a graph resource keyed by kind and id, with its
        // serialised data.
        for (Dialog d : DialogController.instance.dialogs.values()) {
            list.add(new StoryGraph.Resource(new StoryGraph.Key(false, d.id), d.category.title, d.title, d.save(player.registryAccess(), new CompoundTag())));
        }
        for (Quest q : QuestController.instance.quests.values()) {
            list.add(new StoryGraph.Resource(new StoryGraph.Key(true, q.id), q.category.title, q.title, q.save(player.registryAccess(), new CompoundTag())));
        }
        // Open tabs replace their saved copies; pending links are written into the tab's snapshot.
        for (Map.Entry<StoryGraph.Key, StoryDraft> entry : tabs.entrySet()) {
            StoryDraft d = entry.getValue();
            list.removeIf(r -> r.key().equals(entry.getKey()));
            CompoundTag snapshot = d.snapshot();
            for (PendingReference pending : pendingReferences)
                if (pending.owner() == d && pending.current())
                    pending.reference().write(snapshot, keyOf(pending.target()).id());
            list.add(new StoryGraph.Resource(entry.getKey(), d.categoryName(), d.title(), snapshot));
        }
        // Sorts dialogs before quests, then by category title, then by id. This order drives the
        // tree, layout rows and node hit-testing order.
        list.sort(Comparator.comparing((StoryGraph.Resource r) -> r.key().quest()).thenComparing(StoryGraph.Resource::category).thenComparingInt(r -> r.key().id()));
        graph = new StoryGraph(list);
        rebuildRows();
    }

    private void rebuildRows() {
        rows.clear();
        String needle = filter.toLowerCase(Locale.ROOT);
        // Only the kind shown in the sidebar produces rows, and its categories are sorted by
        // title.
        for (boolean quest : new boolean[]{false, true}) {
            if (quest != sidebarQuest) continue;
            Map<Integer, String> cats = new LinkedHashMap<>();
            if (quest) QuestController.instance.categories.values().stream().sorted(Comparator.comparing(c -> c.title)).forEach(c -> cats.put(c.id, c.title));
            else DialogController.instance.categories.values().stream().sorted(Comparator.comparing(c -> c.title)).forEach(c -> cats.put(c.id, c.title));
            for (Map.Entry<Integer, String> cat : cats.entrySet()) {
                String folder = (quest ? "Q" : "D") + cat.getKey();
                // Resources are matched to a folder by category title. The search is
                // case-insensitive over title, id and category, so "12" matches id 12, id 120, or
                // a title containing 12.
                List<StoryGraph.Resource> found = graph.resources.values().stream()
                        .filter(r -> r.key().quest() == quest && r.category().equals(cat.getValue()))
                        .filter(r -> needle.isEmpty() || (r.title() + " " + r.key().id() + " " + r.category()).toLowerCase(Locale.ROOT).contains(needle))
                        .toList();
                // While searching, folders with no matches are hidden and collapse state is
                // ignored. The header shows how many resources matched.
                if (!needle.isEmpty() && found.isEmpty()) continue;
                rows.add(new TreeRow((collapsed.contains(folder) && needle.isEmpty() ? "▸ " : "▾ ") + cat.getValue() + " (" + found.size() + ")", null, quest, cat.getKey(), folder));
                if (collapsed.contains(folder) && needle.isEmpty()) continue;
                for (StoryGraph.Resource r : found) rows.add(new TreeRow(r.title(), r.key(), quest, cat.getKey(), null));
            }
        }
        // Keeps the scroll within the rows. With 20 rows and TREE_ROWS 12, the largest offset is
        // 8.
        treeScroll = Math.max(0, Math.min(treeScroll, Math.max(0, rows.size() - TREE_ROWS)));
    }

    private void open(StoryGraph.Key key) {
        // The previous editor's input is flushed before its tab loses focus, so switching tabs
        // keeps typed text.
        flush();
        if (!tabs.containsKey(key)) {
            if (key.quest()) {
                Quest q = QuestController.instance.get(key.id());
                if (q == null) { status = tr("quabetia.story.missing"); return; }
                tabs.put(key, new StoryDraft(player.registryAccess(), q));
            } else {
                Dialog d = DialogController.instance.get(key.id());
                if (d == null) { status = tr("quabetia.story.missing"); return; }
                tabs.put(key, new StoryDraft(player.registryAccess(), d));
            }
            // A resource missing from the controller leaves the tabs unchanged and only sets the
            // status.
            properties.resetScroll();
        }
        selected = key;
        active = key;
        selectedEdge = null;
        selectedSlot = -1;
        diagnosticsScroll = 0;
        // The sidebar follows the opened tab's kind and folder.
        sidebarQuest = key.quest();
        folderSelected = false;
        if (sidebarQuest) questCategory = tabs.get(key).category();
        else dialogCategory = tabs.get(key).category();
        revealActiveTab = true;
        // init builds the editor and rebuilds rows, so revealSelection must run afterwards to find
        // the row.
        init();
        revealSelection();
    }

    private void revealSelection() {
        // Scrolls just enough to show the selected row. Row 15 with scroll 0 becomes scroll 15 -
        // 12 + 1 = 4.
        for (int i = 0; i < rows.size(); i++) if (selected != null && selected.equals(rows.get(i).key())) {
            if (i < treeScroll) treeScroll = i;
            else if (i >= treeScroll + TREE_ROWS) treeScroll = i - TREE_ROWS + 1;
            return;
        }
    }

    private void flush() {
        GuiTextFieldNop.unfocus();
        // Asks the current native editor to save its inputs into its draft.
        if (editor != null) editor.save();
    }

    private boolean dirty(StoryGraph.Key key) {
        StoryDraft d = tabs.get(key);
        boolean input = false;
        // For the active tab, text fields 1 and 2 are compared with the draft's title and with the
        // quest's completer NPC or the dialog's sound. Unflushed typing therefore already counts
        // as unsaved.
        if (d != null && key.equals(active) && editor != null) {
            GuiTextFieldNop titleField = editor.getTextField(1), second = editor.getTextField(2);
            input = titleField != null && !titleField.getValue().equals(d.title())
                    || second != null && !second.getValue().equals(d.isQuest() ? d.quest.completerNpc : d.dialog.sound);
        }
        // A draft with any pending link it owns is also unsaved.
        return d != null && (input || d.dirty() || pendingReferences.stream().anyMatch(p -> p.owner() == d));
    }

    private void closeTab(StoryGraph.Key key) {
        flush();
        StoryDraft d = tabs.get(key);
        // A tab that is saving or in a save batch cannot close, because its result would have no
        // tab to return to.
        if (d.saving || saveIntent.contains(d)) { status = tr("quabetia.story.saving"); return; }
        if (dirty(key)) confirm("quabetia.story.discard", () -> removeTab(key));
        else removeTab(key);
    }

    private void removeTab(StoryGraph.Key key) {
        // The index is taken before removal so that the tab sliding into that slot becomes active.
        // Closing index 2 of [a, b, c, d] activates d, and closing the last of three activates
        // index min(2, 1) = 1.
        int closingIndex = new ArrayList<>(tabs.keySet()).indexOf(key);
        StoryDraft removed = tabs.get(key);
        // Links in either direction involving the closed draft are discarded, since the draft
        // itself is gone.
        pendingReferences.removeIf(p -> p.owner() == removed || p.target() == removed);
        saveIntent.remove(removed);
        tabs.remove(key);
        editors.remove(key);
        if (key.equals(active)) {
            List<StoryGraph.Key> remaining = new ArrayList<>(tabs.keySet());
            active = remaining.isEmpty() ? null : remaining.get(Math.min(closingIndex, remaining.size() - 1));
        }
        revealActiveTab = true;
        if (key.equals(selected)) selected = active;
        if (key.equals(graphFocus)) graphFocus = active;
        changed();
        init();
    }

    private void confirm(String key, Runnable yes) {
        // The answer callback first returns to this screen, which re-runs init, before running the
        // confirmed action.
        minecraft.setScreen(new ConfirmScreen(answer -> {
            minecraft.setScreen(this);
            if (answer) yes.run();
        }, Component.translatable(key), Component.translatable("quabetia.story.keep_other_tabs")));
    }

    /**
     * Reverting drops the tab and reopens the resource from the controller's saved copy. A draft
     * with a negative id is just closed. Nothing happens while the tab is saving.
     */
    private void revert() {
        if (active == null) return;
        StoryGraph.Key key = active;
        if (tabs.get(key).saving) return;
        confirm("quabetia.story.revert_confirm", () -> {
            removeTab(key);
            if (key.id() >= 0) open(key);
        });
    }

    @Override
    public void onClose() {
        flush();
        // Exit is refused while any save is in flight or queued. If any tab is unsaved, the user
        // must confirm discarding.
        if (tabs.values().stream().anyMatch(d -> d.saving) || !saveIntent.isEmpty()) {
            status = tr("quabetia.story.saving");
            return;
        }
        if (tabs.keySet().stream().anyMatch(this::dirty)) confirm("quabetia.story.discard_all", this::exit);
        else exit();
    }

    private void exit() {
        // Clears the receiver first so that late results are ignored, then restores the quest
        // manager instance this screen replaced.
        receiving = null;
        restoreContainer();
        minecraft.setScreen(returnTo);
    }

    @Override public void save() { flush(); }

    @Override public boolean hasSubGui() { return editor != null; }

    // The active native editor, or its open panel, acts as this screen's sub-GUI.
    @Override
    public Screen getSubGui() {
        // If the editor has a panel open, that panel is returned, so the innermost panel is
        // reported.
        return editor == null ? this : editor.hasSubGui() ? editor.getSubGui() : editor;
    }

    @Override public Screen getParent() { return this; }

    /**
     * Called when the native editor closes itself. The active tab is closed through the usual
     * checks and confirmation.
     */
    void nativeClosed() { if (active != null) closeTab(active); }

    StoryGraph.Key activeKey() { return active; }

    private void editNativeOption(int slot) {
        selectedSlot = slot;
        if (editor instanceof NativeStoryEditors.DialogEditor dialog) dialog.option(slot);
    }

    /**
     * Selecting a slot also selects the active resource and resets the diagnostics scroll before
     * the inspector is rebuilt.
     */
    void selectSlot(int slot) { selectedSlot = slot; selected = active; diagnosticsScroll = 0; changed(); rebuildInspector(); }

    private Screen previousQuestManager;
    private boolean nativeContainer;

    /**
     * Makes this screen the current quest manager and marks the active tab's quest as the one
     * being edited. The active tab is expected to be a quest draft.
     */
    void prepareContainer() {
        // Remember the previous quest manager once so it can be restored on exit.
        if (!nativeContainer) { previousQuestManager = GuiNPCManageQuest.Instance; nativeContainer = true; }
        GuiNPCManageQuest.Instance = this;
        NoppesUtilServer.setEditingQuest(player, tabs.get(active).quest);
    }

    private void restoreContainer() {
        if (!nativeContainer) return;
        // Restores the previous instance only if nothing else replaced it in the meantime.
        if (GuiNPCManageQuest.Instance == this) GuiNPCManageQuest.Instance = previousQuestManager;
        nativeContainer = false;
        previousQuestManager = null;
    }

    /**
     * Closes up to 16 nested native panels, innermost first. A panel that is not a GuiBasic, or
     * one still open after 16 attempts, blocks the action with a status message.
     */
    private boolean finishPanels() {
        for (int i = 0; editor != null && editor.hasSubGui() && i < 16; i++) {
            Screen child = editor.getSubGui();
            if (child instanceof GuiBasic nativePanel) nativePanel.close();
            else {
                status = tr("quabetia.story.finish_panel");
                return false;
            }
        }
        if (editor != null && editor.hasSubGui()) {
            status = tr("quabetia.story.finish_panel");
            return false;
        }
        return true;
    }

    private void saveActive() {
        if (!finishPanels()) return;
        flush();
        if (active != null) requestSave(List.of(tabs.get(active)));
    }

    private void saveAll() {
        if (!finishPanels()) return;
        flush();
        requestSave(new ArrayList<>(tabs.values()));
    }

    /**
     * changed() runs first so that stale pending links are dropped before the batch is formed.
     */
    private void requestSave(List<StoryDraft> roots) {
        if (removing) return;
        changed();
        Set<StoryDraft> batch = Collections.newSetFromMap(new IdentityHashMap<>());
        batch.addAll(roots);
        // Pulls in link targets transitively until nothing new is added. Roots {A} with pending
        // links A→B and B→C become {A, B, C}, so each target is saved and given an id.
        for (boolean expanded = true; expanded; ) {
            expanded = false;
            for (PendingReference p : pendingReferences)
                if (batch.contains(p.owner()) && batch.add(p.target()))
                    expanded = true;
        }
        // A blank title anywhere rejects the whole batch, and nothing is sent.
        if (batch.stream().anyMatch(d -> d.title().isBlank())) {
            status = tr("quabetia.story.invalid");
            return;
        }
        saveError = "";
        saveIntent.addAll(batch);
        // Drafts that are already saved and unchanged are not sent, but they stay in saveIntent.
        // resolveReferences can then apply their links, send them, or release them.
        for (StoryDraft d : batch) if (d.id() >= 0 && !d.dirty()) continue; else send(d);
        resolveReferences();
    }

    /**
     * Applies a pending link once both ends have ids and the owner is not mid-save. Quest dialog
     * targets are written into the captured QuestDialog, and other links go through
     * reference.apply.
     */
    private void resolveReferences() {
        var it = pendingReferences.iterator();
        while (it.hasNext()) {
            PendingReference p = it.next();
            if (p.owner().id() < 0 || p.target().id() < 0 || p.owner().saving) continue;
            if (p.targetConfig() != null) p.targetConfig().dialogs.put(p.reference().slot(), p.target().id());
            else p.reference().apply(p.owner(), p.target().id());
            it.remove();
        }
        // Releases drafts whose save finished with nothing left waiting. A draft whose link was
        // just applied is dirty and is sent again. For example, A links to new draft B, and both
        // are saved: B's reply gives it an id, A's reply lets the link apply, and A is sent once
        // more.
        for (StoryDraft d : new ArrayList<>(saveIntent)) {
            boolean pending = pendingReferences.stream().anyMatch(p -> p.owner() == d);
            if (!d.saving && !pending) {
                if (d.dirty()) send(d);
                else saveIntent.remove(d);
            }
        }
        changed();
        refreshProperties();
    }

    private void send(StoryDraft d) {
        if (removing) { status = tr("quabetia.story.removing"); return; }
        if (d.saving) return;
        if (d.title().isBlank()) { status = tr("quabetia.story.invalid"); return; }
        d.saving = true;
        // The draft keeps the token, so its result can be found among the tabs. The packet carries
        // the snapshot and the baseline.
        d.token = ++nextToken;
        PacketDistributor.sendToServer(new StoryPackets.Save(d.isQuest(), false, d.category(), d.token, d.snapshot(), d.baseline));
        status = tr("quabetia.story.saving");
    }

    /**
     * Static entry for incoming results. Nothing happens when no workbench is open.
     */
    public static void receive(StoryPackets.Result result) {
        if (receiving != null) receiving.result(result);
    }

    private void result(StoryPackets.Result result) {
        // Replies to Remove packets are marked by a Removed flag and handled separately.
        if (result.data().getBoolean("Removed")) {
            removed(result);
            return;
        }
        if (result.categoryOnly()) {
            // An error string is used as a translation key for the status.
            status = tr(result.error().isEmpty() ? "quabetia.story.folder_saved" : result.error());
            if (result.error().isEmpty()) {
                if (result.quest()) {
                    QuestCategory c = QuestController.instance.categories.get(result.category());
                    // An unknown category id creates a local category. Open drafts in that folder
                    // take the new title so that grouping by title keeps them in it.
                    if (c == null) { c = new QuestCategory(); c.id = result.category(); QuestController.instance.categories.put(c.id, c); }
                    c.title = result.data().getString("Title");
                    for (StoryDraft d : tabs.values())
                        if (d.isQuest() && d.category() == c.id) d.quest.category.title = c.title;
                    questCategory = c.id;
                } else {
                    DialogCategory c = DialogController.instance.categories.get(result.category());
                    if (c == null) { c = new DialogCategory(); c.id = result.category(); DialogController.instance.categories.put(c.id, c); }
                    c.title = result.data().getString("Title");
                    for (StoryDraft d : tabs.values())
                        if (!d.isQuest() && d.category() == c.id) d.dialog.category.title = c.title;
                    dialogCategory = c.id;
                }
            }
            changed();
            init();
            // A create that was waiting for a folder of this kind runs now, and the folder just
            // made is selected.
            if (result.error().isEmpty() && createAfterCategory != null && createAfterCategory == result.quest()) {
                boolean quest = createAfterCategory;
                createAfterCategory = null;
                create(quest);
            }
            return;
        }

        // The reply is matched to a tab by token. A reply whose token no longer belongs to any tab
        // is ignored.
        StoryGraph.Key old = tabs.keySet().stream().filter(k -> tabs.get(k).token == result.token()).findFirst().orElse(null);
        if (old == null) return;
        StoryDraft d = tabs.get(old);
        if (!result.error().isEmpty()) {
            d.saving = false;
            // On failure the whole save intent is dropped, so the rest of the batch stops. The
            // error stays visible.
            saveIntent.clear();
            saveError = tr(result.error());
            status = saveError;
            init();
            return;
        }
        // The QuestDialog is captured before accept. If accept leaves a different QuestDialog
        // object on the quest, pending target links are rebound to it so that current() stays
        // true.
        QuestDialog oldConfig = d.isQuest() && d.quest.questInterface instanceof QuestDialog q ? q : null;
        selectedEdge = null;
        d.accept(result.data());

        if (oldConfig != null && d.quest.questInterface instanceof QuestDialog savedConfig)
            for (int i = 0; i < pendingReferences.size(); i++) {
                PendingReference p = pendingReferences.get(i);
                if (p.owner() == d && p.targetConfig() == oldConfig)
                    pendingReferences.set(i, new PendingReference(d, p.reference(), p.target(), savedConfig, p.nativeState()));
            }

        // A first save changes the key from negative to the real id. Tabs are rebuilt in the same
        // order under the new key, and editor, positions, active, selected and graph focus all
        // follow.
        StoryGraph.Key saved = new StoryGraph.Key(d.isQuest(), d.id());
        if (!old.equals(saved)) {
            Map<StoryGraph.Key, StoryDraft> reordered = new LinkedHashMap<>();
            tabs.forEach((k, v) -> reordered.put(k.equals(old) ? saved : k, v));
            tabs.clear();
            tabs.putAll(reordered);
            GuiBasic nativeGui = editors.remove(old);
            if (nativeGui != null) editors.put(saved, nativeGui);
            if (old.equals(active)) active = saved;
            if (old.equals(selected)) selected = saved;
            float[] p = positions.remove(old);
            if (p != null) positions.put(saved, p);
            if (old.equals(graphFocus)) graphFocus = saved;
        }
        // An error from an earlier reply in the batch stays shown in preference to the success
        // message.
        status = saveError.isEmpty() ? tr("quabetia.story.saved", d.id()) : saveError;
        resolveReferences();
        changed();
        init();
    }

    private void createCategory(boolean quest) {
        // createAfterCategory is cleared here, so create() must set it after calling this.
        createAfterCategory = null;
        flush();
        ask(tr(quest ? "quabetia.story.folder_quest" : "quabetia.story.folder_dialog"), value -> {
            CompoundTag t = new CompoundTag();
            t.putString("Title", value);
            // A folder create uses id -1 and an empty expected tag, and the flag marks the packet
            // as category-only.
            PacketDistributor.sendToServer(new StoryPackets.Save(quest, true, -1, ++nextToken, t, new CompoundTag()));
            status = tr("quabetia.story.saving");
        });
    }

    private void renameCategory() {
        if (!hasCategory() || removing) return;
        boolean quest = sidebarQuest;
        int id = currentCategory();
        // The folder's current contents are captured before the prompt opens and sent as the
        // expected state with the rename.
        CompoundTag expected = StoryPackets.categorySnapshot(player.registryAccess(), quest, id);
        ask(tr("quabetia.story.rename_folder"), value -> {
            CompoundTag data = new CompoundTag();
            data.putString("Title", value);
            PacketDistributor.sendToServer(new StoryPackets.Save(quest, true, id, ++nextToken, data, expected));
            status = tr("quabetia.story.saving");
        });
        // ask creates the field, so the old name can only be filled in afterwards.
        name.setValue(currentCategoryName());
    }

    private void deleteCategory() {
        if (hasCategory() && !removing) delete(sidebarQuest, true, currentCategory());
    }

    private void deleteResource() {
        if (active == null || removing) return;
        if (!finishPanels()) return;
        flush();
        delete(active.quest(), false, active.id());
    }

    private void delete(boolean quest, boolean categoryOnly, int id) {
        // Nothing can be deleted while any tab is saving.
        if (tabs.values().stream().anyMatch(d -> d.saving)) return;
        // Open tabs of the same kind that sit in the folder, or that match the id, are locked
        // during the removal.
        List<StoryGraph.Key> affected = tabs.keySet().stream()
                .filter(k -> k.quest() == quest && (categoryOnly ? tabs.get(k).category() == id : k.id() == id))
                .toList();
        CompoundTag expected = categoryOnly
                ? StoryPackets.categorySnapshot(player.registryAccess(), quest, id)
                : tabs.get(new StoryGraph.Key(quest, id)).baseline.copy();
        // For a folder, the count is the number of Items in its snapshot, so a folder holding 3
        // entries asks about 3 resources.
        int count = categoryOnly ? expected.getList("Items", Tag.TAG_COMPOUND).size() : 1;
        String label = categoryOnly ? currentCategoryName() : tabs.get(new StoryGraph.Key(quest, id)).title();
        minecraft.setScreen(new ConfirmScreen(answer -> {
            minecraft.setScreen(this);
            if (!answer) return;
            // A draft never saved exists only locally, so deleting it just closes its tab.
            if (id < 0) { removeTab(new StoryGraph.Key(quest, id)); return; }
            removing = true;
            removeKeys = affected;
            removeToken = ++nextToken;
            // Marking the affected drafts as saving locks them until removed() runs.
            affected.forEach(k -> tabs.get(k).saving = true);
            PacketDistributor.sendToServer(new StoryPackets.Remove(quest, categoryOnly, id, removeToken, expected));
            status = tr("quabetia.story.removing");
            init();
        }, Component.translatable(categoryOnly ? "quabetia.story.delete_folder_confirm" : "quabetia.story.delete_resource_confirm", label, count), Component.translatable("quabetia.story.delete_warning")));
    }

    private void removed(StoryPackets.Result result) {
        // Stale replies, and replies arriving when no removal is pending, are ignored.
        if (!removing || result.token() != removeToken) return;
        removing = false;
        // On success, the local controller copy follows the server. A folder delete drops every
        // entry in that category.
        if (result.error().isEmpty()) {
            int id = result.data().getInt("Id");
            if (result.quest()) {
                if (result.categoryOnly()) {
                    QuestController.instance.quests.values().removeIf(q -> q.category.id == id);
                    QuestController.instance.categories.remove(id);
                } else {
                    Quest q = QuestController.instance.quests.remove(id);
                    if (q != null) q.category.quests.remove(id);
                }
            } else {
                if (result.categoryOnly()) {
                    DialogController.instance.dialogs.values().removeIf(d -> d.category.id == id);
                    DialogController.instance.categories.remove(id);
                } else {
                    Dialog d = DialogController.instance.dialogs.remove(id);
                    if (d != null) d.category.dialogs.remove(id);
                }
            }
        }
        // Affected tabs are unlocked. A tab closes if the removal succeeded or its resource is
        // already gone locally, and stays open otherwise.
        for (StoryGraph.Key key : removeKeys) {
            StoryDraft d = tabs.get(key);
            if (d == null) continue;
            d.saving = false;
            boolean gone = key.quest() ? QuestController.instance.get(key.id()) == null
                    : DialogController.instance.get(key.id()) == null;
            if (result.error().isEmpty() || gone) {
                pendingReferences.removeIf(p -> p.owner() == d || p.target() == d);
                saveIntent.remove(d);
                tabs.remove(key);
                editors.remove(key);
                positions.remove(key);
                if (key.equals(active)) active = null;
                if (key.equals(selected)) selected = null;
                if (key.equals(graphFocus)) graphFocus = null;
            }
        }
        // The first remaining tab becomes active if the active one was closed.
        if (active == null) active = tabs.keySet().stream().findFirst().orElse(null);
        if (selected == null) selected = active;
        removeKeys = List.of();
        status = tr(result.error().isEmpty() ? "quabetia.story.removed" : result.error());
        changed();
        init();
    }

    private void create(boolean quest) {
        flush();
        // Falls back to the lowest existing category id when the current one is missing.
        int category = quest ? questCategory : dialogCategory;
        if (quest && !QuestController.instance.categories.containsKey(category))
            category = QuestController.instance.categories.keySet().stream().min(Integer::compare).orElse(-1);
        if (!quest && !DialogController.instance.categories.containsKey(category))
            category = DialogController.instance.categories.keySet().stream().min(Integer::compare).orElse(-1);
        // With no folder of this kind, a folder is requested first. createAfterCategory is set
        // after createCategory cleared it, so result() calls create again.
        if (category < 0) {
            status = tr("quabetia.story.create_folder_first");
            createCategory(quest);
            createAfterCategory = quest;
            return;
        }
        if (quest) questCategory = category;
        else dialogCategory = category;
        // Negative keys come from localId and count down, so successive drafts get -1000, -1001,
        // and so on.
        StoryGraph.Key key = new StoryGraph.Key(quest, localId--);
        StoryDraft d;
        if (quest) {
            Quest q = new Quest(QuestController.instance.categories.get(category));
            q.title = tr("quabetia.story.untitled_quest");
            d = new StoryDraft(player.registryAccess(), q);
        } else {
            Dialog dialog = new Dialog(DialogController.instance.categories.get(category));
            dialog.title = tr("quabetia.story.untitled_dialog");
            d = new StoryDraft(player.registryAccess(), dialog);
        }
        // A link chosen in chooseReference with "create linked" is attached as a pending link from
        // its origin to this new draft.
        if (linkOrigin != null && createReference != null) {
            pendingReferences.add(pending(linkOrigin, createReference, d));
            linkOrigin = null;
            createReference = null;
        }
        tabs.put(key, d);
        graphFocus = key;
        selected = key;
        active = key;
        selectedSlot = -1;
        selectedEdge = null;
        // New resources always open in the edit view.
        view = 0;
        sidebarQuest = quest;
        folderSelected = false;
        revealActiveTab = true;
        properties.resetScroll();
        changed();
        init();
        revealSelection();
    }

    /**
     * While prompt is set, the field at the prompt panel's position receives every click and key
     * until the prompt is accepted or cancelled.
     */
    private void ask(String label, Consumer<String> accept) {
        promptLabel = label;
        prompt = accept;
        name = new EditBox(font, 252, 134, 396, 20, Component.literal(label));
        name.setMaxLength(128);
        name.setFocused(true);
        name.setHint(Component.literal(label));
    }

    Font uiFont() { return font; }
    StoryDraft currentDraft() { return active == null ? null : tabs.get(active); }
    StoryGraph.Edge currentEdge() { return selectedEdge; }
    int selectedSlot() { return selectedSlot; }
    void setSelectedSlot(int slot) { selectedSlot = slot; }
    String resourceTitle(StoryGraph.Key key) { return title(key); }
    /**
     * Both return empty when nothing is selected.
     */
    List<StoryGraph.Edge> outgoing() { return selected == null ? List.of() : graph.outgoing(selected); }
    List<StoryGraph.Edge> incoming() { return selected == null ? List.of() : graph.incoming(selected); }

    <T extends net.minecraft.client.gui.components.AbstractWidget> T addPropertyWidget(T widget) {
        addWidget(widget);
        return widget;
    }

    /**
     * Focus is cleared before removal so that keys do not go to a widget that is no longer a
     * child.
     */
    void removePropertyWidget(net.minecraft.client.gui.components.AbstractWidget widget) {
        if (getFocused() == widget) setFocused(null);
        removeWidget(widget);
    }

    /**
     * Property buttons are not added to buttons, so this screen's own render and click loops skip
     * them.
     */
    Button propertyButton(int x, int y, int w, int h, String label, Runnable action) {
        Button b = new WorkbenchButton(x, y, w, h, label, action);
        addWidget(b);
        return b;
    }

    Button propertyTab(int x, int y, int w, String label, boolean chosen, Runnable action) {
        WorkbenchButton b = new WorkbenchButton(x, y, w, 20, label, action);
        b.chosen = chosen;
        // The tab accent follows the active draft's kind.
        b.accent = currentDraft() != null && currentDraft().isQuest() ? QUEST_COLOR : DIALOG_COLOR;
        addWidget(b);
        return b;
    }

    boolean resourceView() { return view == 0; }

    /**
     * All focus is dropped first, including native text fields. The widget is focused only if it
     * is a current, active child, and null just clears focus.
     */
    void focusPropertyWidget(net.minecraft.client.gui.components.AbstractWidget widget) {
        GuiTextFieldNop.unfocus();
        nativeFocused = false;
        if (getFocused() != null) getFocused().setFocused(false);
        setFocused(null);
        if (widget == null || !children().contains(widget) || !widget.active) return;
        setFocused(widget);
        widget.setFocused(true);
    }

    void clearSelectedEdge() { selectedEdge = null; }
    void clipUi(GuiGraphics g, int x, int y, int ex, int ey) { clip(g, x, y, ex, ey); }

    void propertyChanged() {
        status = tr("quabetia.story.unsaved");
        changed();
    }

    boolean editLocked() {
        StoryDraft d = currentDraft();
        // Editing is locked during a removal, and for the active draft while it saves or waits in
        // a batch.
        return removing || d != null && (d.saving || saveIntent.contains(d));
    }

    void refreshProperties() { properties.rebuild(); }

    /**
     * Runs a native editor action on flushed input, then refreshes the graph and the inspector.
     */
    void nativeAction(int id) {
        if (editor == null || editLocked()) return;
        flush();
        NativeStoryEditors.action(editor, id);
        changed();
        properties.rebuild();
    }

    void jumpTo(StoryGraph.Key key) {
        // The graph includes open drafts, so a jump to an unsaved draft works too.
        if (!graph.resources.containsKey(key)) { status = tr("quabetia.story.missing"); return; }
        view = 0;
        selectedEdge = null;
        open(key);
    }

    /**
     * Opens the overview scoped to the active resource's connected nodes.
     */
    void showRelatedGraph() {
        if (active == null) return;
        flush();
        graphFocus = active;
        view = 3;
        init();
        fit();
    }

    private StoryGraph.Key keyOf(StoryDraft draft) {
        // Finds the key by draft identity. It throws if the draft is not open in a tab.
        return tabs.entrySet().stream().filter(e -> e.getValue() == draft).map(Map.Entry::getKey).findFirst().orElseThrow();
    }

    void choose(String label, List<String> entries, IntConsumer action) {
        // An empty list shows a status message instead of an empty picker.
        if (entries.isEmpty()) {
            status = tr("quabetia.story.no_results");
            return;
        }
        promptLabel = label;
        choices = new ArrayList<>(entries);
        choiceAction = action;
        choiceScroll = 0;
        name = new EditBox(font, 252, 134, 396, 20, Component.literal(label));
        name.setMaxLength(256);
        name.setFocused(true);
        // Typing in the filter resets the scroll to the top.
        name.setResponder(v -> choiceScroll = 0);
    }

    /**
     * Returns indices into the full list, so the action receives the original index. ["Alpha",
     * "Beta", "Alphabet"] filtered by "alp" gives [0, 2].
     */
    private List<Integer> filteredChoices() {
        List<Integer> found = new ArrayList<>();
        String query = name.getValue().toLowerCase(Locale.ROOT);
        for (int i = 0; i < choices.size(); i++)
            if (choices.get(i).toLowerCase(Locale.ROOT).contains(query)) found.add(i);
        return found;
    }

    private void closeChoices() {
        choices = null;
        choiceAction = null;
        name = null;
        setFocused(null);
    }

    /**
     * Quests offer NEXT, plus three TARGET slots when their interface is a QuestDialog. Dialogs
     * offer HOOK, six JUMP slots, and four conditions each on dialogs and quests.
     */
    void connect() {
        StoryDraft d = currentDraft();
        if (d == null || editLocked()) return;
        List<StoryReference> refs = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (d.isQuest()) {
            refs.add(new StoryReference(StoryGraph.Relation.NEXT, -1, true));
            labels.add(tr("quabetia.story.next_task"));
            if (d.quest.questInterface instanceof QuestDialog)
                for (int i = 0; i < 3; i++) {
                    refs.add(new StoryReference(StoryGraph.Relation.TARGET, i, false));
                    labels.add(tr("quabetia.story.dialog_target", i + 1));
                }
        } else {
            refs.add(new StoryReference(StoryGraph.Relation.HOOK, -1, true));
            labels.add(tr("quabetia.story.hook_task"));
            for (int i = 0; i < 6; i++) {
                refs.add(new StoryReference(StoryGraph.Relation.JUMP, i, false));
                labels.add(tr("quabetia.story.option_jump", i + 1));
            }
            for (boolean quest : new boolean[]{false, true})
                for (int i = 0; i < 4; i++) {
                    refs.add(new StoryReference(StoryGraph.Relation.CONDITION, i, quest));
                    labels.add(tr(quest ? "quabetia.story.quest_condition" : "quabetia.story.dialog_condition", i + 1));
                }
        }
        choose(tr("quabetia.story.connect"), labels, index -> chooseReference(refs.get(index)));
    }

    private boolean matches(StoryGraph.Edge edge, StoryReference ref) {
        // Condition slots exist for both target kinds, so for conditions the target's kind must
        // also match.
        return edge.from().equals(active) && edge.relation() == ref.relation() && edge.slot() == ref.slot()
                && (ref.relation() != StoryGraph.Relation.CONDITION || edge.to().quest() == ref.questTarget());
    }

    /**
     * Shows the current target's title, or the prompt label when the slot is empty.
     */
    String referenceLabel(StoryReference ref) {
        return graph.outgoing(active).stream().filter(e -> matches(e, ref)).findFirst()
                .map(e -> title(e.to())).orElse(tr("quabetia.story.choose_target"));
    }

    void chooseReference(StoryReference ref) {
        if (editLocked()) return;
        // Targets come from the graph, so unsaved drafts of the right kind are offered too.
        List<StoryGraph.Resource> targets = graph.resources.values().stream()
                .filter(r -> r.key().quest() == ref.questTarget()).toList();
        List<String> labels = new ArrayList<>();
        labels.add(tr(ref.questTarget() ? "quabetia.story.create_linked_quest" : "quabetia.story.create_linked_dialog"));
        labels.add(tr(ref.relation() == StoryGraph.Relation.JUMP ? "quabetia.story.remove_jump" : "quabetia.story.remove_link"));
        targets.forEach(r -> labels.add(r.category() + " / " + title(r.key())));
        // Entry 0 creates a new linked resource and entry 1 clears the link. Later entries are
        // offset by 2, so index 4 picks targets.get(2).
        choose(tr("quabetia.story.choose_target"), labels, i -> {
            if (i == 0) {
                StoryDraft source = currentDraft();
                forgetReference(ref);
                linkOrigin = source;
                createReference = ref;
                create(ref.questTarget());
            } else if (i == 1) clearReference(ref);
            else editReference(ref, targets.get(i - 2).key());
        });
    }

    // An unsaved target has no id yet, so its link waits as a pending reference until it is saved.
    private void editReference(StoryReference ref, StoryGraph.Key target) {
        StoryDraft source = currentDraft();
        if (source == null || editLocked()) return;
        flush();
        forgetReference(ref);
        // A negative id marks an unsaved target.
        if (target.id() < 0) pendingReferences.add(pending(source, ref, tabs.get(target)));
        else ref.apply(source, target.id());
        selectedEdge = null;
        propertyChanged();
        refreshProperties();
        refreshNativeRoot();
        // Graph views get a first layout if none exists, and otherwise refit around the new edge.
        if (view > 0 && view < 4) {
            if (positions.isEmpty()) layout();
            else fit();
        }
    }

    /**
     * Target references capture the source quest's QuestDialog, which connect only offers when
     * that interface is present. nativeState records the source's current state for this
     * reference.
     */
    private PendingReference pending(StoryDraft source, StoryReference ref, StoryDraft target) {
        return new PendingReference(source, ref, target,
                ref.relation() == StoryGraph.Relation.TARGET ? (QuestDialog) source.quest.questInterface : null,
                ref.state(source.snapshot()));
    }

    void forgetReference(StoryReference ref) {
        StoryDraft d = currentDraft();
        // Only links still current for the active draft are removed.
        pendingReferences.removeIf(p -> p.owner() == d && p.reference().equals(ref) && p.current());
    }

    void clearReference(StoryReference ref) {
        if (editLocked()) return;
        flush();
        forgetReference(ref);
        // Applying -1 clears the reference on the draft.
        ref.apply(currentDraft(), -1);
        selectedEdge = null;
        propertyChanged();
        refreshProperties();
        refreshNativeRoot();
    }

    /**
     * The editor is re-initialised only without an open panel, so an open panel is left
     * undisturbed.
     */
    private void refreshNativeRoot() { if (editor != null && !editor.hasSubGui()) editor.initGui(); }

    void clearOption(int slot) {
        if (editLocked()) return;
        // A pending jump from the slot is dropped along with the option.
        forgetReference(new StoryReference(StoryGraph.Relation.JUMP, slot, false));
        currentDraft().dialog.options.remove(slot);
        propertyChanged();
    }

    private void rebuildInspector() { properties.rebuild(); }

    /**
     * Slots are shown 1-based, so slot 0 becomes " [1]". Negative slots show nothing.
     */
    private String slot(StoryGraph.Edge e) { return e.slot() < 0 ? "" : " [" + (e.slot() + 1) + "]"; }

    private Set<StoryGraph.Key> visibleKeys() {
        Set<StoryGraph.Key> keys = new HashSet<>();
        // With a focus node, a breadth-first search over visible relations in both directions
        // collects the focus's connected component.
        if (graphFocus != null && graph.resources.containsKey(graphFocus)) {
            keys.add(graphFocus);
            ArrayDeque<StoryGraph.Key> queue = new ArrayDeque<>();
            queue.add(graphFocus);
            Map<StoryGraph.Key, List<StoryGraph.Key>> neighbors = new HashMap<>();
            for (StoryGraph.Edge e : graph.edges)
                if (relationVisible(e)) {
                    neighbors.computeIfAbsent(e.from(), k -> new ArrayList<>()).add(e.to());
                    neighbors.computeIfAbsent(e.to(), k -> new ArrayList<>()).add(e.from());
                }
            while (!queue.isEmpty())
                for (StoryGraph.Key k : neighbors.getOrDefault(queue.remove(), List.of()))
                    if (graph.resources.containsKey(k) && keys.add(k)) queue.add(k);
        } else keys.addAll(graph.resources.keySet());
        // Flow hides quests and the quests view hides dialogs. This runs after the search, so the
        // focus itself can be filtered out.
        keys.removeIf(k -> view == 1 && k.quest() || view == 2 && !k.quest());
        return keys;
    }

    private List<StoryGraph.Resource> visible() {
        Set<StoryGraph.Key> keys = visibleKeys();
        return graph.resources.values().stream().filter(r -> keys.contains(r.key())).toList();
    }

    private boolean relationVisible(StoryGraph.Edge e) {
        // Flow shows only JUMP edges and the quests view only NEXT. Other views show every
        // relation.
        return view == 1
                ? e.relation() == StoryGraph.Relation.JUMP
                : view == 2 ? e.relation() == StoryGraph.Relation.NEXT : true;
    }

    private boolean visible(StoryGraph.Edge e) {
        Set<StoryGraph.Key> keys = visibleKeys();
        return relationVisible(e) && keys.contains(e.from())
                && (keys.contains(e.to()) || !graph.resources.containsKey(e.to()));
    }

    /**
     * Lays out only JUMP, NEXT and HOOK edges, using Kahn's algorithm. A node's column is its
     * longest path from a root, so A→B, A→C, B→C puts A, B and C in columns 0, 1 and 2.
     */
    private void layout() {
        List<StoryGraph.Resource> nodes = visible();
        Map<StoryGraph.Key, Integer> level = new HashMap<>(), indegree = new HashMap<>();
        Map<StoryGraph.Key, List<StoryGraph.Key>> adj = new HashMap<>();
        Set<StoryGraph.Key> present = new HashSet<>();
        nodes.forEach(r -> { present.add(r.key()); indegree.put(r.key(), 0); });
        for (StoryGraph.Edge e : graph.edges)
            if (relationVisible(e) && present.contains(e.to()) && present.contains(e.from())
                    && (e.relation() == StoryGraph.Relation.JUMP || e.relation() == StoryGraph.Relation.NEXT
                    || e.relation() == StoryGraph.Relation.HOOK)) {
                adj.computeIfAbsent(e.from(), k -> new ArrayList<>()).add(e.to());
                indegree.merge(e.to(), 1, Integer::sum);
            }
        ArrayDeque<StoryGraph.Key> queue = new ArrayDeque<>();
        nodes.stream().map(StoryGraph.Resource::key).filter(k -> indegree.get(k) == 0).forEach(queue::add);
        while (!queue.isEmpty()) {
            StoryGraph.Key k = queue.remove();
            int depth = level.getOrDefault(k, 0);
            for (StoryGraph.Key dest : adj.getOrDefault(k, List.of())) {
                level.merge(dest, depth + 1, Math::max);
                if (indegree.merge(dest, -1, Integer::sum) == 0) queue.add(dest);
            }
        }
        Map<Integer, Integer> row = new HashMap<>();
        // Nodes still holding indegree sit on or after a cycle. They go into one extra column past
        // the deepest level.
        int cyclicColumn = level.values().stream().max(Integer::compare).orElse(0) + 1;
        for (StoryGraph.Resource r : nodes) {
            int col = indegree.get(r.key()) > 0 ? cyclicColumn : level.getOrDefault(r.key(), 0);
            // Rows stack in resource order within each column, 286 units apart horizontally and
            // 208 vertically.
            int index = row.merge(col, 1, Integer::sum) - 1;
            positions.put(r.key(), new float[]{col * 286, index * 208});
        }
        fit();
        status = tr("quabetia.story.layout_done");
    }

    private float[] position(StoryGraph.Key key) {
        // Unplaced nodes get the next cell of a three-column grid, based on the map's current
        // size. With four entries already stored, the next node goes to (286, 208). The returned
        // array is live, so dragging moves the card.
        return positions.computeIfAbsent(key, k -> {
            int i = positions.size();
            return new float[]{(i % 3) * 286, (i / 3) * 208};
        });
    }

    private void fit() {
        List<StoryGraph.Resource> nodes = visible();
        if (nodes.isEmpty()) return;
        // The bounding box uses a card width of 208 and the per-kind card height, so each span is
        // at least 108 and the divisions never divide by zero.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (StoryGraph.Resource r : nodes) {
            float[] p = position(r.key());
            minX = Math.min(minX, p[0]); minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0] + 208); maxY = Math.max(maxY, p[1] + nodeHeight(r.key()));
        }
        // Zoom fits the box into 492 by 272, clamped to 0.8..1.0. A 1000 by 400 box gives 0.492,
        // which becomes 0.8. The 800-unit span still overflows, so the view centres on the
        // selection instead.
        zoom = Math.max(0.8F, Math.min(1.0F, Math.min(492.0F / (maxX - minX), 272.0F / (maxY - minY))));
        panX = (EW - (maxX - minX) * zoom) / 2.0F - minX * zoom;
        panY = (312.0F - (maxY - minY) * zoom) / 2.0F - minY * zoom;
        if ((maxX - minX) * zoom > 492.0F || (maxY - minY) * zoom > 272.0F) centerSelected();
    }

    private void centerSelected() {
        if (selected == null || !graph.resources.containsKey(selected)) return;
        float[] p = position(selected);
        // Puts the card's centre, 104 being half its width, at x EW/2 and y 156 within the canvas.
        panX = EW / 2.0F - (p[0] + 104.0F) * zoom;
        panY = 156.0F - (p[1] + nodeHeight(selected) / 2.0F) * zoom;
    }

    /**
     * Keeps the point under the cursor fixed while zooming. At zoom 1 and panX 0, a factor of 2 at
     * EX+100 gives panX -100, so graph x 100 still lands at EX+100.
     */
    private void zoomAt(double amount, double x, double y) {
        float old = zoom;
        zoom = Math.max(0.3F, Math.min(2.5F, zoom * (float) amount));
        panX = (float) (x - EX - (x - EX - panX) * zoom / old);
        panY = (float) (y - EY - (y - EY - panY) * zoom / old);
    }

    private int nodeHeight(StoryGraph.Key key) {
        return key.quest() ? 108 : 166;
    }

    private float sx(float x) { return EX + panX + x * zoom; }
    private float sy(float y) { return EY + panY + y * zoom; }

    /**
     * Returns Bezier points in layout space. A missing target gets a placeholder endpoint 286
     * units to the right, offset down by slot.
     */
    private float[] curve(StoryGraph.Edge e) {
        float[] a = position(e.from());
        boolean exists = graph.resources.containsKey(e.to());
        float[] b = exists ? position(e.to()) : new float[]{a[0] + 286, a[1] + 36 + e.slot() * 22};
        // Jump edges leave from their option row (61 + slot × 18, inside the row starting at 52 +
        // slot × 18). Other edges leave at height 16.
        float sourceY = e.relation() == StoryGraph.Relation.JUMP && e.slot() >= 0 ? 61 + e.slot() * 18 : 16.0F;
        if (e.from().equals(e.to())) {
            // A self-link arcs above the card from its right edge back to its left edge.
            return GraphInk.bezier(sx(a[0] + 211), sy(a[1] + sourceY), sx(a[0] + 290), sy(a[1] - 76),
                    sx(a[0] - 80), sy(a[1] - 76), sx(a[0] - 5), sy(a[1] + 16));
        }
        float dx = b[0] - a[0], dy = b[1] - a[1];
        // Vertically stacked cards are joined from the bottom edge of one to the top edge of the other.
        if (exists && Math.abs(dx) < 220.0F && Math.abs(dy) > nodeHeight(e.from()) + 12 && e.relation() != StoryGraph.Relation.JUMP) {
            float dir = dy > 0.0F ? 1.0F : -1.0F;
            float ay = a[1] + (dir > 0.0F ? nodeHeight(e.from()) + 3 : -3);
            float by = b[1] + (dir > 0.0F ? -5 : nodeHeight(e.to()) + 5);
            float bend = Math.max(32.0F, Math.abs(by - ay) * 0.4F);
            return GraphInk.bezier(sx(a[0] + 104), sy(ay), sx(a[0] + 104), sy(ay + dir * bend),
                    sx(b[0] + 104), sy(by - dir * bend), sx(b[0] + 104), sy(by));
        }
        // Edges leave from the right edge when the target lies to the right, and from the left
        // edge otherwise. The handle length is 45% of the gap, at least 36, so a 70-unit gap gives
        // 36.
        float dir = dx >= 0.0F ? 1.0F : -1.0F;
        float ax = a[0] + (dir > 0.0F ? 211 : -3), bx = b[0] + (exists ? (dir > 0.0F ? -5 : 213) : 0), ay = a[1] + sourceY, by = b[1] + (exists ? 16 : 0);
        float bend = Math.max(36.0F, Math.abs(bx - ax) * 0.45F);
        return GraphInk.bezier(sx(ax), sy(ay), sx(ax + dir * bend), sy(ay),
                sx(bx - dir * bend), sy(by), sx(bx), sy(by));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // The mouse is converted to layout units once. Widgets are rendered with these coordinates
        // inside the scaled pose.
        int x = (int) ((mx - left) / scale), y = (int) ((my - top) / scale);
        g.fill(0, 0, width, height, -870309856);
        g.pose().pushPose();
        g.pose().translate(left, top, 0);
        g.pose().scale(scale, scale, 1);
        panel(g, 0, 0, W, H, -3750202);
        g.renderItem(new ItemStack(Items.WRITABLE_BOOK), 12, 9);
        text(g, tr("quabetia.story.title"), 34, 14, -13617608);
        text(g, tr("quabetia.story.save_shortcuts"), 460, 14, 0xFF555555);
        g.fill(8, 30, 892, 31, 0xFF555555);

        panel(g, 8, TAB_Y, 168, 434, -3750202);
        text(g, tr("quabetia.story.resources"), 16, 45, -13617608);
        String destination = hasCategory() ? tr("quabetia.story.create_destination", currentCategoryName()) : tr("quabetia.story.create_select_folder");
        text(g, shorten(destination, 152), 16, 174, 0xFF555555);
        g.fill(EX, TAB_Y + TAB_H, TAB_END, 66, -10066338);
        if (tabs.isEmpty()) text(g, tr("quabetia.story.no_tabs"), 194, 47, 0xFF555555);
        // Tabs are clipped to the strip because partly scrolled tabs extend past it.
        clip(g, EX, TAB_Y, TAB_END, TAB_Y + TAB_H);
        for (DocumentTab tab : documentTabs) tab.render(g, x, y, partial);
        g.disableScissor();
        g.fill(EX, 98, 892, 99, -7697792);

        if (resourceView()) text(g, shorten(active == null ? tr("quabetia.story.view.edit") : title(active), 512), 188, 108, -13617608);
        panel(g, EX, EY, EW, EH, resourceView() ? -3750202 : -14078674);
        panel(g, INSPECTOR_X, EY, INSPECTOR_W, EH, -3750202);

        if (resourceView()) renderResource(g, x, y, partial);
        else if (view == 4) renderDiagnostics(g, x, y);
        else renderGraph(g, x, y);

        text(g, tr("quabetia.story.inspector"), INSPECTOR_X + 8, EY + 10, -13617608);
        text(g, selected == null ? "" : shorten(title(selected), 164), INSPECTOR_X + 8, EY + 24, 0xFF555555);
        g.fill(INSPECTOR_X + 8, EY + 38, INSPECTOR_X + 172, EY + 39, -7697792);
        properties.render(g, x, y, partial);

        clip(g, 9, TREE_Y, 175, TREE_Y + TREE_ROWS * ROW_H);
        for (int i = treeScroll; i < Math.min(rows.size(), treeScroll + TREE_ROWS); i++) {
            TreeRow r = rows.get(i);
            int ry = TREE_Y + (i - treeScroll) * ROW_H;
            // A resource row is highlighted when it is the selection and no folder is selected. A
            // folder row is highlighted when its folder is the selected category.
            boolean chosen = r.key() != null ? r.key().equals(selected) && !folderSelected : folderSelected && r.category() == currentCategory();
            if (chosen) {
                g.fill(12, ry, 172, ry + ROW_H, sidebarQuest ? -13541808 : -13739680);
                g.fill(12, ry, 15, ry + ROW_H, -5968);
            } else if (r.key() == null) g.fill(12, ry, 172, ry + ROW_H, -5395027);
            if (r.key() == null) {
                text(g, shorten(r.label(), 152), 18, ry + 6, chosen ? 0xFFFFFFFF : -13617608);
            } else {
                text(g, shorten(r.label(), 136), 28, ry + 2, chosen ? 0xFFFFFFFF : -13617608);
                text(g, (r.key().id() < 0 ? tr("quabetia.story.draft") : "#" + r.key().id()) + (dirty(r.key()) ? " *" : ""), 28, ry + 11, chosen ? 0xFFDDDDDD : 0xFF555555);
            }
        }
        if (rows.isEmpty()) text(g, tr("quabetia.story.empty_tree"), 18, 200, 0xFF555555);
        g.disableScissor();
        text(g, shorten(tr("quabetia.story.folder_current", currentCategoryName()), 152), 16, 434, 0xFF555555);
        g.fill(8, 474, 892, 475, -7697792);

        for (Button b : buttons) b.render(g, x, y, partial);
        search.render(g, x, y, partial);
        // With no status, the footer shows gesture help in graph views and general help otherwise.
        String feedback = status.isEmpty() ? tr(view > 0 && view < 4 ? "quabetia.story.canvas_gestures" : "quabetia.story.help") : status;
        text(g, shorten(feedback, 440), 12, 483, -13617608);
        if (active != null) text(g, tr(editLocked() ? "quabetia.story.saving" : dirty(active) ? "quabetia.story.unsaved" : "quabetia.story.clean"), 778, 483, 0xFF555555);
        // Panels and prompts are drawn last so that they cover everything, and the prompt is drawn
        // above the panel.
        if (editor != null && editor.hasSubGui()) renderNativePanel(g, x, y, partial);
        if (prompt != null || choices != null) renderPrompt(g, x, y, partial);
        g.pose().popPose();
    }

    private void renderNativeEditor(GuiGraphics g, int x, int y, float partial) {
        clip(g, EX, EY, EX + EW, EY + EH);
        g.pose().pushPose();
        g.pose().translate(nativeViewport.x(), nativeViewport.y(), 0);
        g.pose().scale(nativeViewport.scale(), nativeViewport.scale(), 1);
        // Publishes the editor's window-space origin and combined scale through StoryClip.CURRENT
        // while it renders. The previous value is restored in finally, even if rendering throws.
        StoryClip.Viewport previous = StoryClip.CURRENT.get();
        StoryClip.CURRENT.set(new StoryClip.Viewport(left + nativeViewport.x() * scale, top + nativeViewport.y() * scale, scale * nativeViewport.scale()));
        try {
            // While locked, the mouse is reported at -1000 so the editor shows no hover.
            editor.render(g, editLocked() ? -1000 : (int) nativeViewport.localX(x), editLocked() ? -1000 : (int) nativeViewport.localY(y), partial);
        } finally {
            if (previous == null) StoryClip.CURRENT.remove();
            else StoryClip.CURRENT.set(previous);
            g.pose().popPose();
            g.disableScissor();
        }
    }

    /**
     * Raises the native panel to z 400 over a dimmed screen. Flushing first ends earlier batched
     * drawing.
     */
    private void renderNativePanel(GuiGraphics g, int x, int y, float partial) {
        g.flush();
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);
        g.fill(0, 0, W, H, -1442840576);
        renderNativeEditor(g, x, y, partial);
        g.pose().popPose();
    }

    private void renderResource(GuiGraphics g, int x, int y, float partial) {
        if (editor == null) { text(g, tr("quabetia.story.pick_node"), EX + 20, EY + 28, 0xFF555555); return; }
        if (!editor.hasSubGui()) renderNativeEditor(g, x, y, partial);
    }

    private void renderPrompt(GuiGraphics g, int x, int y, float partial) {
        g.flush();
        g.pose().pushPose();
        g.pose().translate(0, 0, 1000);
        g.fill(0, 0, W, H, -1442840576);
        // A text prompt is 126 high and a picker 342, fitting 11 rows of 22.
        int h = choices == null ? 126 : 342;
        panel(g, 240, 96, 420, h, -3750202);
        text(g, shorten(promptLabel, 392), 252, 108, -13617608);
        name.render(g, x, y, partial);
        if (choices == null) {
            promptButton(g, 252, 184, 188, 20, tr("gui.done"), x, y);
            promptButton(g, 452, 184, 196, 20, tr("gui.cancel"), x, y);
        } else {
            List<Integer> found = filteredChoices();
            // The scroll is clamped here because filtering can shrink the list after scrolling.
            choiceScroll = Math.max(0, Math.min(choiceScroll, Math.max(0, found.size() - 11)));
            for (int row = 0; row < Math.min(11, found.size() - choiceScroll); row++) {
                int i = found.get(row + choiceScroll);
                int ry = 166 + row * 22;
                promptButton(g, 252, ry, 396, 20, choices.get(i), x, y);
            }
            if (found.isEmpty()) text(g, tr("quabetia.story.no_results"), 252, 170, 0xFF555555);
            promptButton(g, 548, 412, 100, 20, tr("gui.cancel"), x, y);
        }
        g.pose().popPose();
    }

    /**
     * A throwaway button used only for looks. mouseClicked tests the same rectangles by hand, so
     * both places must stay in sync.
     */
    private void promptButton(GuiGraphics g, int x, int y, int w, int h, String label, int mx, int my) {
        WorkbenchButton b = new WorkbenchButton(x, y, w, h, label, () -> {});
        b.render(g, mx, my, 0);
    }

    private void panel(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + h, color);
        g.fill(x, y, x + w, y + 1, -986908);
        g.fill(x, y, x + 1, y + h, -986908);
        g.fill(x + w - 1, y, x + w, y + h, 0xFF555555);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
    }

    private void text(GuiGraphics g, String s, float x, float y, int color) { text(g, s, x, y, color, 1.0F); }

    private void text(GuiGraphics g, String s, float x, float y, int color, float size) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(size, size, 1);
        g.drawString(font, s, 0, 0, color, false);
        g.pose().popPose();
    }

    private String optionSummary(CompoundTag data, int slot) {
        // Finds the entry whose OptionSlot matches. OptionType 0..4 maps to the key list, so type
        // 1 reads option.dialog, and any other value reads unknown.
        ListTag options = data.getList("Options", Tag.TAG_COMPOUND);
        for (int i = 0; i < options.size(); i++) {
            if (options.getCompound(i).getInt("OptionSlot") != slot) continue;
            CompoundTag o = options.getCompound(i).getCompound("Option");
            String[] keys = {"close", "dialog", "disabled", "role", "command"};
            int type = o.getInt("OptionType");
            return tr("quabetia.story.option." + (type >= 0 && type < keys.length ? keys[type] : "unknown")) + " · " + o.getString("Title");
        }
        return tr("quabetia.story.empty_slot");
    }

    private void renderDiagnostics(GuiGraphics g, int x, int y) {
        clip(g, EX, EY, EX + EW, EY + EH);
        List<StoryGraph.Diagnostic> list = graph.diagnostics();
        int row = 0;
        for (StoryGraph.Diagnostic d : list) {
            // Rows are 30 units apart and shifted by the scroll. Only rows overlapping the canvas
            // are drawn.
            int ry = EY + 12 + row * 30 - diagnosticsScroll;
            if (ry > EY - 30 && ry < EY + EH) {
                text(g, shorten(title(d.key()), 500), EX + 10, ry, -4727331);
                text(g, shorten(tr(d.message()), 500), EX + 10, ry + 13, -994403);
            }
            row++;
        }
        if (list.isEmpty()) text(g, tr("quabetia.story.no_diagnostics"), EX + 12, EY + 20, -986908);
        g.disableScissor();
    }

    private void renderGraph(GuiGraphics g, int x, int y) {
        // One physical pixel expressed in layout units, used for stroke widths.
        float pixel = (float) (1.0 / (scale * minecraft.getWindow().getGuiScale()));
        clip(g, EX + 1, EY + 1, EX + EW - 1, EY + EH - 1);
        float grid = 32.0F * zoom;
        // Grid lines are 32 graph units apart and hidden once the spacing is 12 or less, which is
        // zoom 0.375 or below. panX % grid moves the grid with the pan.
        if (grid > 12.0F) {
            for (float gx = EX + panX % grid; gx < EX + EW; gx += grid)
                GraphInk.stroke(g, new float[]{gx, EY, gx, EY + EH}, 0.5F, -13157315, pixel);
            for (float gy = EY + panY % grid; gy < EY + EH; gy += grid)
                GraphInk.stroke(g, new float[]{EX, gy, EX + EW, gy}, 0.5F, -13157315, pixel);
        }
        Set<StoryGraph.Key> keys = visibleKeys();
        List<StoryGraph.Edge> edges = graph.edges.stream().filter(e -> relationVisible(e)
                && keys.contains(e.from()) && (keys.contains(e.to()) || !graph.resources.containsKey(e.to()))).toList();
        List<StoryGraph.Resource> nodes = graph.resources.values().stream().filter(r -> keys.contains(r.key())).toList();
        Map<StoryGraph.Edge, float[]> curves = new LinkedHashMap<>();
        for (StoryGraph.Edge e : edges) {
            float[] p = curve(e);
            // Curves whose bounding box misses the canvas are skipped, and the label pass below
            // reuses the same set.
            if (pathVisible(p)) curves.put(e, p);
        }
        for (var entry : curves.entrySet()) {
            StoryGraph.Edge e = entry.getKey();
            float[] p = entry.getValue();
            int color = e.equals(selectedEdge) ? -8544 : edgeColor(e.relation());
            if (e.relation().dashed)
                for (int i = 0; i < p.length - 2; i += 12)
                    GraphInk.stroke(g, Arrays.copyOfRange(p, i, Math.min(p.length, i + 8)), 1.7F, color, pixel);
            else GraphInk.stroke(g, p, e.relation() == StoryGraph.Relation.NEXT ? 2.5F : 1.7F, color, pixel);
            GraphInk.arrow(g, p, color, e.relation() == StoryGraph.Relation.NEXT, pixel);
        }

        for (StoryGraph.Resource r : nodes) {
            float[] p = position(r.key());
            float nx = sx(p[0]), ny = sy(p[1]);
            int nh = nodeHeight(r.key());
            // Cards fully outside the canvas are skipped.
            if (nx + 208 * zoom < EX || nx > EX + EW || ny + nh * zoom < EY || ny > EY + EH) continue;
            g.pose().pushPose();
            g.pose().translate(nx, ny, 0);
            g.pose().scale(zoom, zoom, 1);
            g.fill(0, 0, 208, nh, -3750202);
            g.fill(0, 0, 208, 28, r.key().quest() ? QUEST_COLOR : DIALOG_COLOR);
            text(g, shorten(tr(r.key().quest() ? "quabetia.story.kind_quest" : "quabetia.story.kind_dialog") + " · " + r.title(), 194), 7, 5, 0xFFFFFFFF);
            text(g, (r.key().id() < 0 ? tr("quabetia.story.draft") : "#" + r.key().id()) + (dirty(r.key()) ? " *" : ""), 7, 17, -1710619);

            String summary = r.data().getString(r.key().quest() ? "Text" : "DialogText").replace('\n', ' ');
            text(g, shorten(summary.isBlank() ? tr("quabetia.story.no_text") : summary, 194), 7, 36, -13617608);
            if (r.key().quest()) {
                String npc = r.data().getString("CompleterNpc");
                text(g, shorten(r.data().getInt("QuestCompletion") == 1 ? tr("quabetia.story.instant_settlement") : tr("quabetia.story.deliver_to", npc), 194), 7, 55, 0xFF555555);
                text(g, tr("quabetia.story.reference_count", graph.outgoing(r.key()).size(), graph.incoming(r.key()).size()), 7, 73, 0xFF555555);
                text(g, tr("quabetia.story.click_properties"), 7, 91, 0xFF555555);
            } else {
                for (int i = 0; i < 6; i++) {
                    int ry = 52 + i * 18;
                    boolean chosen = r.key().equals(selected) && i == selectedSlot;
                    g.fill(1, ry - 1, 207, ry + 16, chosen ? -2239305 : (i % 2 == 0 ? -4539718 : -3750202));
                    text(g, shorten((i + 1) + " · " + optionSummary(r.data(), i), 188), 7, ry + 4, -13617608);
                    int slot = i;
                    // A marker shows on option rows that have an outgoing jump.
                    if (graph.outgoing(r.key()).stream().anyMatch(e -> e.relation() == StoryGraph.Relation.JUMP && e.slot() == slot))
                        GraphInk.box(g, 203, ry + 6, 5, 5, DIALOG_COLOR, pixel / zoom);
                }
            }
            GraphInk.box(g, 0, 0, 208, nh, r.key().equals(selected) ? -8544 : -7566196, pixel / zoom);
            g.pose().popPose();
        }
        for (var entry : curves.entrySet()) {
            StoryGraph.Edge e = entry.getKey();
            float[] p = entry.getValue();
            // Picks an even index near the curve's midpoint. 40 floats give index 20, which is
            // point 10.
            int mid = p.length / 4 * 2;
            float lx = p[mid], ly = p[mid + 1] - 14;
            boolean blocked = false;
            for (StoryGraph.Resource r : nodes) {
                float[] n = position(r.key());
                // A label that would fall on or just around a card is hidden.
                if (lx >= sx(n[0]) - 8 && lx <= sx(n[0] + 208) + 8 && ly >= sy(n[1]) - 12 && ly <= sy(n[1] + nodeHeight(r.key()))) {
                    blocked = true;
                    break;
                }
            }
            if (!blocked) {
                String label = tr(e.relation().key()) + slot(e);
                int tw = font.width(label);
                g.fill((int) (lx - tw / 2 - 3), (int) ly - 2, (int) (lx + tw / 2 + 3), (int) ly + 11, -265736914);
                text(g, label, lx - tw / 2, ly, e.equals(selectedEdge) ? -8544 : edgeColor(e.relation()));
            }
            // Edges to a missing resource end in a marked box labelled with the target id.
            if (!graph.resources.containsKey(e.to())) {
                float tx = p[p.length - 2], ty = p[p.length - 1];
                GraphInk.box(g, tx - 4, ty - 4, 8, 8, -27776, pixel);
                text(g, tr("quabetia.story.missing_short") + " #" + e.to().id(), tx + 8, ty - 4, -27776);
            }
        }
        if (keys.isEmpty()) text(g, tr("quabetia.story.pick_node"), EX + 12, EY + 28, 0xFFDDDDDD);
        g.fill(EX + 2, EY + 2, EX + EW - 2, EY + 18, -534172370);
        text(g, shorten(tr(graphFocus == null ? "quabetia.story.scope_all" : "quabetia.story.scope_related", keys.size()), 506), EX + 7, EY + 5, 0xFFCCCCCC);
        g.disableScissor();
    }

    private int edgeColor(StoryGraph.Relation relation) {
        return switch (relation) {
            case NEXT -> -1661321;
            case JUMP -> -9848911;
            case HOOK -> -2050208;
            case TARGET -> -7424544;
            case CONDITION -> -4677430;
        };
    }

    private boolean pathVisible(float[] p) {
        // A bounding-box test against the canvas. Curves that cross the canvas without a point
        // inside it are not caught, but the control points cover typical cases.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < p.length; i += 2) {
            minX = Math.min(minX, p[i]); minY = Math.min(minY, p[i + 1]);
            maxX = Math.max(maxX, p[i]); maxY = Math.max(maxY, p[i + 1]);
        }
        return maxX >= EX && minX < EX + EW && maxY >= EY && minY < EY + EH;
    }

    @Override
    public void tick() {
        ticks++;
        // Ticking pauses entirely while a prompt or picker is open.
        if (name != null && (prompt != null || choices != null)) return;
        // The native editor only ticks while it is shown.
        if (editor != null && (resourceView() || editor.hasSubGui())) editor.tick();
        // Once every 20 ticks, the graph and inspector are rebuilt so that controller changes made
        // elsewhere appear.
        if (ticks % 20 == 0) {
            changed();
            properties.rebuild();
        }
    }

    private boolean inCanvas(double x, double y) {
        return x >= EX && x < EX + EW && y >= EY && y < EY + EH;
    }

    private void clip(GuiGraphics g, int x, int y, int ex, int ey) {
        // Converts the layout rectangle to window pixels, with floor and ceil so partly covered
        // pixels are included.
        g.enableScissor((int) Math.floor(left + x * scale), (int) Math.floor(top + y * scale),
                (int) Math.ceil(left + ex * scale), (int) Math.ceil(top + ey * scale));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        double x = (mx - left) / scale, y = (my - top) / scale;
        // Prompts take every click. The hit areas match renderPrompt.
        if (prompt != null || choices != null) {
            if (name.mouseClicked(x, y, button)) return true;
            if (choices == null && button == 0 && y >= 184 && y < 204) {
                if (x >= 252 && x < 440) acceptPrompt();
                else if (x >= 452 && x < 648) cancelPrompt();
            } else if (choices != null && button == 0) {
                if (y >= 166 && y < 408 && x >= 252 && x < 648) {
                    // Rows are 22 apart, and the bottom 2 units are a gap. y = 200 gives row 1 at
                    // offset 12, which selects found[1 + scroll].
                    int row = (int) ((y - 166) / 22);
                    List<Integer> found = filteredChoices();
                    if ((y - 166) % 22 < 20 && row + choiceScroll < found.size()) {
                        int index = found.get(row + choiceScroll);
                        // The action is kept before closeChoices clears it, since the action may
                        // open another picker.
                        IntConsumer action = choiceAction;
                        closeChoices();
                        action.accept(index);
                    }
                } else if (y >= 412 && y < 432 && x >= 548 && x < 648) closeChoices();
            }
            return true;
        }
        // With a native panel open, clicks inside the canvas go to it and all other clicks are
        // swallowed.
        if (editor != null && editor.hasSubGui()) {
            if (inCanvas(x, y)) editor.mouseClicked(nativeViewport.localX(x), nativeViewport.localY(y), button);
            return true;
        }
        for (DocumentTab tab : documentTabs) if (tab.mouseClicked(x, y, button)) return true;
        for (Button b : buttons) if (b.mouseClicked(x, y, button)) { focusPropertyWidget(b); return true; }
        if (search.mouseClicked(x, y, button)) { focusPropertyWidget(search); return true; }
        if (x >= INSPECTOR_X && properties.click(x, y, button)) return true;
        // Canvas clicks focus the native editor but are passed on only when unlocked.
        if (resourceView() && editor != null && inCanvas(x, y)) {
            focusPropertyWidget(null);
            nativeFocused = true;
            if (!editLocked()) editor.mouseClicked(nativeViewport.localX(x), nativeViewport.localY(y), button);
            return true;
        }
        search.setFocused(false);
        if (x >= 9 && x < 175 && y >= TREE_Y && y < TREE_Y + TREE_ROWS * ROW_H && button == 0) {
            int i = treeScroll + (int) ((y - TREE_Y) / ROW_H);
            if (i < rows.size()) {
                TreeRow r = rows.get(i);
                if (r.key() != null) jumpTo(r.key());
                else {
                    if (r.quest()) questCategory = r.category();
                    else dialogCategory = r.category();
                    folderSelected = true;
                    // A click left of x 28 on a folder header toggles collapse. add returns false
                    // when the folder is already collapsed, so it is removed instead.
                    if (x < 28 && !collapsed.add(r.folder())) collapsed.remove(r.folder());
                    init();
                }
            }
            return true;
        }
        if (view == 4 && inCanvas(x, y) && button == 0) {
            // Inverts the diagnostic row layout. y = EY + 50 with no scroll gives (50 - 12) / 30 =
            // row 1.
            int i = (int) ((y - EY - 12 + diagnosticsScroll) / 30);
            List<StoryGraph.Diagnostic> list = graph.diagnostics();
            if (i >= 0 && i < list.size()) jumpTo(list.get(i).key());
            return true;
        }
        if (!inCanvas(x, y) || view <= 0 || view >= 4) { focusPropertyWidget(null); return false; }
        if (button == 0) {
            List<StoryGraph.Resource> nodes = visible();
            // Nodes are tested last to first, so the card drawn on top wins.
            for (int i = nodes.size() - 1; i >= 0; i--) {
                StoryGraph.Key key = nodes.get(i).key();
                float[] p = position(key);
                int nh = nodeHeight(key);
                if (x >= sx(p[0]) && x < sx(p[0] + 208) && y >= sy(p[1]) && y < sy(p[1] + nh)) {
                    // Dialog option rows start 52 units down, and each slot is 18 × zoom tall.
                    if (!key.quest() && y >= sy(p[1] + 52)) {
                        int slot = (int) ((y - sy(p[1] + 52)) / (18 * zoom));
                        if (slot >= 0 && slot < 6) {
                            jumpTo(key);
                            editNativeOption(slot);
                        }
                    } else if (y < sy(p[1] + 28)) {
                        open(key);
                        dragging = key;
                    } else jumpTo(key);
                    return true;
                }
            }
            // An edge is picked when the click lies within 6 units of its curve.
            Set<StoryGraph.Key> keys = visibleKeys();
            for (StoryGraph.Edge edge : graph.edges)
                if (relationVisible(edge) && keys.contains(edge.from())
                        && (keys.contains(edge.to()) || !graph.resources.containsKey(edge.to()))
                        && GraphInk.distance(curve(edge), x, y) < 6) {
                    open(edge.from());
                    selectedEdge = edge;
                    properties.rebuild();
                    return true;
                }
        }
        // A click on empty canvas starts panning.
        panning = true;
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        double x = (mx - left) / scale, y = (my - top) / scale;
        // Deltas arrive in window pixels and are divided by scale, and by zoom for cards. At scale
        // 0.5 and zoom 2, dx 10 moves a card 10 graph units.
        if (name != null && (prompt != null || choices != null)) return name.mouseDragged(x, y, button, dx / scale, dy / scale);
        if (editor != null && (editor.hasSubGui() || resourceView() && nativeFocused) && !editLocked())
            return editor.mouseDragged(nativeViewport.localX(x), nativeViewport.localY(y), button, dx / scale / nativeViewport.scale(), dy / scale / nativeViewport.scale());
        if (dragging != null) {
            float[] p = position(dragging);
            p[0] += dx / scale / zoom;
            p[1] += dy / scale / zoom;
            return true;
        }
        if (panning) {
            panX += dx / scale;
            panY += dy / scale;
            return true;
        }
        return getFocused() != null && getFocused().mouseDragged(x, y, button, dx / scale, dy / scale);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Drag and pan end on any release before routing.
        dragging = null;
        panning = false;
        double x = (mx - left) / scale, y = (my - top) / scale;
        if (prompt != null || choices != null) return true;
        if (editor != null && (editor.hasSubGui() || resourceView() && nativeFocused))
            return editor.mouseReleased(nativeViewport.localX(x), nativeViewport.localY(y), button);
        return getFocused() != null && getFocused().mouseReleased(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double amount) {
        double x = (mx - left) / scale, y = (my - top) / scale;
        if (choices != null) {
            // Each notch moves the picker 3 rows.
            choiceScroll = Math.max(0, choiceScroll - (int) (amount * 3));
            return true;
        }
        if (prompt != null) return true;
        if (editor != null && editor.hasSubGui()) return editor.mouseScrolled(nativeViewport.localX(x), nativeViewport.localY(y), horizontal, amount);
        if (x >= EX && x < TAB_END && y >= TAB_Y && y < TAB_Y + TAB_H) {
            // Over the tab strip, each notch scrolls 80 units.
            tabOffset = StoryTabLayout.clamp(tabWidths(), TAB_SPACE, tabOffset - (int) (amount * 80));
            buildDocumentTabs();
            return true;
        }
        if (x < 176) {
            treeScroll = Math.max(0, Math.min(Math.max(0, rows.size() - TREE_ROWS), treeScroll - (int) (amount * 3)));
            return true;
        }
        if (x >= INSPECTOR_X) {
            properties.scroll(amount);
            return true;
        }
        if (resourceView() && editor != null && inCanvas(x, y)) return !editLocked() && editor.mouseScrolled(nativeViewport.localX(x), nativeViewport.localY(y), horizontal, amount);
        if (view == 4 && inCanvas(x, y)) {
            // Scrolls 30 per notch, up to count × 30 - EH + 20.
            diagnosticsScroll = Math.max(0, Math.min(Math.max(0, graph.diagnostics().size() * 30 - EH + 20), diagnosticsScroll - (int) (amount * 30)));
            return true;
        }
        if (!inCanvas(x, y) || view <= 0 || view >= 4) return false;
        // Zooms by 1.12 per notch around the cursor.
        zoomAt(Math.pow(1.12, amount), x, y);
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Typed characters go first to an open prompt, then to a native panel, then to the focused
        // widget, then to the focused native editor.
        if (name != null && (prompt != null || choices != null)) return name.charTyped(c, modifiers);
        if (editor != null && editor.hasSubGui()) return editor.charTyped(c, modifiers);
        if (getFocused() != null) return getFocused().charTyped(c, modifiers);
        return resourceView() && nativeFocused && editor != null && !editLocked() && editor.charTyped(c, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // In a prompt, Escape cancels and Enter accepts text prompts. All other keys go to the
        // field.
        if (name != null && (prompt != null || choices != null)) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                if (choices != null) closeChoices();
                else cancelPrompt();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ENTER && prompt != null) { acceptPrompt(); return true; }
            return name.keyPressed(key, scan, modifiers);
        }
        if (editor != null && editor.hasSubGui()) return editor.keyPressed(key, scan, modifiers);
        // Ctrl+S saves the active tab and Ctrl+Shift+S saves all tabs.
        if (key == GLFW.GLFW_KEY_S && Screen.hasControlDown()) {
            if (Screen.hasShiftDown()) saveAll();
            else saveActive();
            return true;
        }
        if (key == GLFW.GLFW_KEY_F && Screen.hasControlDown()) { focusPropertyWidget(search); return true; }
        if (key == GLFW.GLFW_KEY_W && Screen.hasControlDown()) { if (active != null) closeTab(active); return true; }
        if (key == GLFW.GLFW_KEY_TAB && Screen.hasControlDown() && !tabs.isEmpty()) {
            List<StoryGraph.Key> keys = new ArrayList<>(tabs.keySet());
            int direction = Screen.hasShiftDown() ? -1 : 1;
            // Wraps with floorMod. With no active tab the index is -1, so stepping forward opens
            // tab 0.
            open(keys.get(Math.floorMod(keys.indexOf(active) + direction, keys.size())));
            return true;
        }
        // Escape is checked before the native editor sees keys, so it always goes through onClose.
        if (key == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        if (resourceView() && nativeFocused && editor != null && !editLocked() && editor.keyPressed(key, scan, modifiers)) return true;
        // Tab cycles focus through document tabs, active visible buttons, search, then the
        // inspector's widgets.
        if (key == GLFW.GLFW_KEY_TAB) {
            List<net.minecraft.client.gui.components.AbstractWidget> focusable = new ArrayList<>(documentTabs);
            focusable.addAll(buttons.stream().filter(b -> b.visible && b.active).toList());
            focusable.add(search);
            focusable.addAll(properties.focusableWidgets());
            int index = focusable.indexOf(getFocused());
            int step = Screen.hasShiftDown() ? -1 : 1;
            if (!focusable.isEmpty()) focusPropertyWidget(focusable.get(Math.floorMod(index + step, focusable.size())));
            return true;
        }
        return getFocused() != null && getFocused().keyPressed(key, scan, modifiers);
    }

    private void acceptPrompt() {
        // A blank value keeps the prompt open with an error.
        if (name.getValue().isBlank()) { status = tr("quabetia.story.invalid"); return; }
        // The prompt state is cleared before the callback runs, so the callback can open a new
        // prompt.
        Consumer<String> accept = prompt;
        String value = name.getValue();
        prompt = null;
        name = null;
        setFocused(null);
        accept.accept(value);
    }

    private void cancelPrompt() {
        prompt = null;
        name = null;
        setFocused(null);
        // Cancelling also abandons any create waiting for a folder and any link waiting for a new
        // resource.
        createAfterCategory = null;
        linkOrigin = null;
        createReference = null;
    }

    @Override public Component getNarrationMessage() { return Component.translatable("quabetia.story.title"); }

}
