package noppes.npcs.shared.client.gui.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

import org.lwjgl.glfw.GLFW;

/** Stand-in for noppes.npcs.shared.client.gui.components.GuiBasic: only what quabetia calls. */
public class GuiBasic extends Screen implements IGuiInterface {
    public GuiWrapper wrapper = new GuiWrapper();
    public int guiLeft, guiTop, imageWidth = 200, imageHeight = 222;
    public boolean drawDefaultBackground = true, closeOnEsc = true;
    private final Map<Integer, GuiButtonNop> buttons = new HashMap<>();
    private final Map<Integer, GuiTextFieldNop> textfields = new HashMap<>();
    private final List<Label> labels = new ArrayList<>();

    public GuiBasic() {
        super(Component.empty());
    }

    @Override
    public void init() {
        guiLeft = (width - imageWidth) / 2;
        guiTop = (height - imageHeight) / 2;
        GuiTextFieldNop.unfocus();
        setFocused(null);
        buttons.clear();
        textfields.clear();
        labels.clear();
        clearWidgets();
        if (wrapper.subgui != null) wrapper.subgui.init(minecraft, width, height);
    }

    public void initGui() {
        init();
    }

    public void addButton(GuiButtonNop button) {
        buttons.put(button.id, addRenderableWidget(button));
    }

    public GuiButtonNop getButton(int id) {
        return buttons.get(id);
    }

    public void addTextField(GuiTextFieldNop field) {
        textfields.put(field.id, addRenderableWidget(field));
    }

    public GuiTextFieldNop getTextField(int id) {
        return textfields.get(id);
    }

    /**
     * Labels here are unnumbered translated strings, and only buttons and text fields can be
     * looked up by id; the real GuiBasic also tracks labels, sliders and scroll lists by id.
     */
    protected void addLabel(String key, int x, int y) {
        labels.add(new Label(Component.translatable(key), x, y));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
    }

    public void save() {
    }

    public Screen getParent() {
        return wrapper.parent;
    }

    public boolean hasSubGui() {
        return wrapper.subgui != null;
    }

    public Screen getSubGui() {
        return wrapper.subgui instanceof GuiBasic gui && gui.hasSubGui() ? gui.getSubGui() : wrapper.subgui;
    }

    public void setSubGui(Screen gui) {
        GuiTextFieldNop.unfocus();
        wrapper.subgui = gui;
        if (gui instanceof GuiBasic basic) basic.wrapper.parent = this;
        gui.init(minecraft, width, height);
    }

    public void subGuiClosed(Screen subgui) {
    }

    // a sub-GUI returns to its parent window, a screen to its parent screen
    public void close() {
        GuiTextFieldNop.unfocus();
        save();
        if (wrapper.parent instanceof GuiBasic parent && parent.wrapper.subgui == this) {
            parent.wrapper.subgui = null;
            parent.subGuiClosed(this);
            parent.initGui();
        } else minecraft.setScreen(wrapper.parent);
    }

    @Override
    public void m_7379_() {
        close();
    }

    @Override
    public void tick() {
        if (wrapper.subgui != null) wrapper.subgui.tick();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (drawDefaultBackground) super.renderBackground(g, mouseX, mouseY, partial);
        // Draws a flat grey panel where the real GuiBasic draws its background texture.
        g.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + imageHeight, 0xFFC6C6C6);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        for (Label label : labels) g.drawString(font, label.text(), label.x(), label.y(), 0x404040, false);
        if (wrapper.subgui != null) wrapper.subgui.render(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (wrapper.subgui != null) return wrapper.subgui.mouseClicked(mouseX, mouseY, button);
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        setFocused(null);
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return wrapper.subgui != null ? wrapper.subgui.mouseReleased(mouseX, mouseY, button) : super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return wrapper.subgui != null ? wrapper.subgui.mouseDragged(mouseX, mouseY, button, dragX, dragY)
                : super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return wrapper.subgui != null ? wrapper.subgui.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
                : super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (wrapper.subgui != null) return wrapper.subgui.keyPressed(key, scan, modifiers);
        if (key != GLFW.GLFW_KEY_ESCAPE) return super.keyPressed(key, scan, modifiers);
        if (closeOnEsc) onClose();
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        return wrapper.subgui != null ? wrapper.subgui.charTyped(c, modifiers) : super.charTyped(c, modifiers);
    }

    private record Label(Component text, int x, int y) {
    }
}
