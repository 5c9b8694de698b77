/*
 * Screen that lists every texture from ResourceIndex in a 320-pixel column, one row per texture,
 * showing a lazily loaded preview and the location string. The current choice and the hovered row
 * are highlighted. A left click on a row passes that location to the pick callback and returns to
 * the parent. Cancel or escape returns without picking.
 */
package top.quabetia.client.gui;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.entity.EntityNPCInterface;

/** Lists the textures of the loaded resource packs with previews; a click hands the chosen one to the caller. */
public final class GuiBetterMaterialEditor extends Screen {
    /**
     * Row pitch in pixels; the highlight fills ROW-2, so neighbouring rows keep a 2-pixel gap.
     */
    private static final int ROW = 20;
    private final Screen parent;
    private final ResourceLocation current;
    private final Consumer<ResourceLocation> pick;
    private List<ResourceLocation> textures = List.of();
    private int scroll;

    public GuiBetterMaterialEditor(Screen parent, EntityNPCInterface npc, String current,
                                   Consumer<ResourceLocation> pick) {
        super(Component.translatable("quabetia.material.title"));
        this.parent = parent;
        // tryParse gives null for an unparseable string; then indexOf finds nothing and no row is
        // marked chosen.
        this.current = ResourceLocation.tryParse(current == null ? "" : current);
        this.pick = pick;
    }

    @Override
    protected void init() {
        textures = ResourceIndex.textures();
        int index = textures.indexOf(current);
        // Puts the current texture on the top row unless that would leave blank rows at the end.
        // For example, 50 textures, 10 rows and index 45 give scroll min(45, 40) = 40.
        scroll = index < 0 ? 0 : Math.max(0, Math.min(index, textures.size() - rows()));
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());
    }

    private int rows() {
        // Rows fit between y=36 and 36 pixels above the bottom, with at least one row. For
        // example, height 240 gives (240-72)/20 = 8 rows.
        return Math.max(1, (height - 72) / ROW);
    }

    /**
     * Returns the texture index under the mouse, or -1 outside the column, above the list, past
     * the visible rows or past the last texture.
     */
    private int rowAt(double mouseX, double mouseY) {
        int row = (int) Math.floor((mouseY - 36) / ROW);
        if (mouseX < width / 2 - 160 || mouseX >= width / 2 + 160 || mouseY < 36 || row >= rows()) {
            return -1;
        }
        int index = scroll + row;
        return index < textures.size() ? index : -1;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 16, 0xFFFFFF);
        // Finished loads are promoted before peek is called, so a newly decoded preview shows this
        // same frame.
        TexturePreviewLoader.drain();
        int left = width / 2 - 160;
        int hovered = rowAt(mouseX, mouseY);
        for (int row = 0; row < rows() && scroll + row < textures.size(); row++) {
            ResourceLocation location = textures.get(scroll + row);
            int y = 36 + row * ROW;
            boolean chosen = location.equals(current);
            if (chosen || scroll + row == hovered) {
                graphics.fill(left, y, left + 320, y + ROW - 2, chosen ? 0xFF3A6EA5 : 0xFF404040);
            }
            TexturePreviewLoader.Preview preview = TexturePreviewLoader.peek(location);
            if (preview != null && !preview.failed()) {
                // Scales the whole source image into a 16x16 square, whatever its size.
                graphics.blit(preview.texture(), left + 2, y + 1, 16, 16, 0, 0, preview.width(), preview.height(),
                        preview.width(), preview.height());
            }
            graphics.drawString(font, location.toString(), left + 22, y + 5, chosen ? 0xFFFF55 : 0xFFFFFF);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int index = rowAt(mouseX, mouseY);
        if (button == 0 && index >= 0) {
            pick.accept(textures.get(index));
            minecraft.setScreen(parent);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves one row per wheel notch, whatever the delta's size. It is clamped like init, so a
        // list shorter than the screen stays at scroll 0.
        scroll = Math.max(0, Math.min(textures.size() - rows(), scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
