package noppes.npcs.shared.client.gui.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// A CustomNPCs window (imageWidth x imageHeight, centred at guiLeft, guiTop) with buttons and text fields by id,
// labels, and a sub-GUI that, while open, is drawn over it and gets all input.
/** Stand-in for noppes.npcs.shared.client.gui.components.GuiBasic: only what quabetia calls. */
public class GuiBasic extends Screen implements IGuiInterface {
    public GuiWrapper wrapper = new GuiWrapper(this);
    public int guiLeft;
    public int guiTop;
    public int imageWidth = 200;
    public int imageHeight = 222;
    /** Darken what is behind the window. */
    public boolean drawDefaultBackground = true;
    /** Escape closes the window. */
    public boolean closeOnEsc = true;
    private final Map<Integer, GuiButtonNop> buttons = new LinkedHashMap<>();
    private final Map<Integer, GuiTextFieldNop> textfields = new LinkedHashMap<>();
    private final List<Label> labels = new ArrayList<>();

    public GuiBasic() {
        super(Component.empty());
    }

    /** Centres the window and clears its widgets; subclasses add theirs after super.init(). */
    @Override
    public void init() {
        guiLeft = (width - imageWidth) / 2;
        guiTop = (height - imageHeight) / 2;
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
        buttons.put(button.id, button);
        addRenderableWidget(button);
    }

    public GuiButtonNop getButton(int id) {
        return buttons.get(id);
    }

    public void addTextField(GuiTextFieldNop field) {
        textfields.put(field.id, field);
        addRenderableWidget(field);
    }

    public GuiTextFieldNop getTextField(int id) {
        return textfields.get(id);
    }

    /** A label: translated key (or plain text) drawn at x, y. */
    protected void addLabel(String key, int x, int y) {
        labels.add(new Label(Component.translatable(key), x, y));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
    }

    /** Writes the screen's edits to its data (CustomNPCs screens send it to the server here). */
    public void save() {
    }

    public Screen getParent() {
        return wrapper.parent;
    }

    public boolean hasSubGui() {
        return wrapper.subgui != null;
    }

    /** The innermost open sub-GUI. */
    public Screen getSubGui() {
        if (wrapper.subgui instanceof GuiBasic gui && gui.hasSubGui()) return gui.getSubGui();
        return wrapper.subgui;
    }

    public void setSubGui(Screen gui) {
        GuiTextFieldNop.unfocus();
        wrapper.subgui = gui;
        if (gui instanceof GuiBasic basic) basic.wrapper.parent = this;
        gui.init(minecraft, width, height);
    }

    public void closeSubGui(Screen gui) {
        wrapper.subgui = null;
        subGuiClosed(gui);
        initGui();
    }

    /** A sub-GUI closed: the screen takes what was chosen in it. */
    public void subGuiClosed(Screen subgui) {
    }

    /** Saves and closes: a sub-GUI returns to its parent window, a screen to its parent screen (or none). */
    public void close() {
        GuiTextFieldNop.unfocus();
        save();
        if (wrapper.parent instanceof GuiBasic parent && parent.wrapper.subgui == this) parent.closeSubGui(this);
        else if (minecraft != null) minecraft.setScreen(wrapper.parent);
    }

    /** onClose under its production name (the Mojang name calls it): closes the window. */
    @Override
    public void m_7379_() {
        close();
    }

    @Override
    public void tick() {
        if (wrapper.subgui != null) wrapper.subgui.tick();
        else super.tick();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (drawDefaultBackground) super.renderBackground(g, mouseX, mouseY, partial);
        g.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + imageHeight, 0xFFC6C6C6);
        g.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + 1, 0xFFFFFFFF);
        g.fill(guiLeft, guiTop + imageHeight - 1, guiLeft + imageWidth, guiTop + imageHeight, 0xFF555555);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        boolean covered = wrapper.subgui != null;
        super.render(g, covered ? -1 : mouseX, covered ? -1 : mouseY, partial);
        for (Label label : labels) g.drawString(font, label.text(), label.x(), label.y(), 0x404040, false);
        if (covered) wrapper.subgui.render(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (wrapper.subgui != null) return wrapper.subgui.mouseClicked(mouseX, mouseY, button);
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        GuiTextFieldNop.unfocus();
        setFocused(null);
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (wrapper.subgui != null) return wrapper.subgui.mouseReleased(mouseX, mouseY, button);
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (wrapper.subgui != null) return wrapper.subgui.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (wrapper.subgui != null) return wrapper.subgui.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (wrapper.subgui != null) return wrapper.subgui.keyPressed(key, scan, modifiers);
        if (key == 256) {
            if (closeOnEsc) onClose();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (wrapper.subgui != null) return wrapper.subgui.charTyped(c, modifiers);
        return super.charTyped(c, modifiers);
    }

    private record Label(Component text, int x, int y) {
    }
}
