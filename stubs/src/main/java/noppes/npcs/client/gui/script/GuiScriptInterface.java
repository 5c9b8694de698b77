/*
 * Unlike the CustomNPCs script screen, this one has no tabs for further scripts, no language or
 * enable buttons and no list of script files to include.
 */
package noppes.npcs.client.gui.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiTextArea;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.entity.data.DataScript;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.lwjgl.glfw.GLFW;

// The first script of the handler in a text area (made if there is none), done (66).
/** Stand-in for noppes.npcs.client.gui.script.GuiScriptInterface: only what quabetia calls. */
public class GuiScriptInterface extends GuiNPCInterface {
    public DataScript handler;
    public Map<String, List<String>> languages = new HashMap<>();
    public List<String> methods = new ArrayList<>();
    private GuiTextArea area;

    public GuiScriptInterface() {
        imageWidth = 420;
        imageHeight = 256;
    }

    @Override
    public void init() {
        super.init();
        if (handler.getScripts().isEmpty()) handler.getScripts().add(new ScriptContainer(handler));
        ScriptContainer container = handler.getScripts().get(0);
        area = new GuiTextArea(2, guiLeft + 4, guiTop + 4, imageWidth - 8, imageHeight - 32, container.script);
        area.setListener(text -> container.script = text);
        addButton(new GuiButtonNop(this, 66, guiLeft + imageWidth - 100, guiTop + imageHeight - 24, 96, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        area.render(g, mouseX, mouseY);
    }

    @Override
    public void tick() {
        area.tick();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return area.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return area.mouseDragged(mouseX, mouseY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        area.clicked = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return area.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        return area.active && key != GLFW.GLFW_KEY_ESCAPE ? area.keyPressed(key, scan, modifiers) : super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        return area.active ? area.charTyped(c, modifiers) : super.charTyped(c, modifiers);
    }
}
