package noppes.npcs.client.gui.script;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiTextArea;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.entity.data.DataScript;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

// The script tabs of a handler (buttons 200+, add 99, remove 107), the open tab's code in a text area, language
// (103), enabled (104), the hook names, close (66).
/** Stand-in for noppes.npcs.client.gui.script.GuiScriptInterface: only what quabetia calls. */
public class GuiScriptInterface extends GuiNPCInterface {
    private static final String[] NO_YES = {"gui.no", "gui.yes"};

    public DataScript handler;
    /** Language name to the script files of that language. */
    public Map<String, List<String>> languages = new LinkedHashMap<>();
    /** The hook functions the scripts may define. */
    public List<String> methods = new ArrayList<>();
    private int activeTab;
    private GuiTextArea area;

    public GuiScriptInterface() {
        imageWidth = 420;
        imageHeight = 256;
    }

    @Override
    public void init() {
        super.init();
        area = null;
        if (handler == null) return;
        List<ScriptContainer> scripts = handler.getScripts();
        activeTab = Math.max(0, Math.min(activeTab, scripts.size() - 1));
        for (int i = 0; i < scripts.size() && i < 8; i++) {
            GuiButtonNop tab = new GuiButtonNop(this, 200 + i, guiLeft + 4 + i * 34, guiTop + 4, 32, 20, Integer.toString(i + 1));
            tab.active = i != activeTab;
            addButton(tab);
        }
        addButton(new GuiButtonNop(this, 99, guiLeft + 4 + Math.min(scripts.size(), 8) * 34, guiTop + 4, 20, 20, "+"));
        int right = guiLeft + imageWidth - 100;
        if (!scripts.isEmpty()) {
            ScriptContainer container = scripts.get(activeTab);
            area = new GuiTextArea(2, guiLeft + 4, guiTop + 28, imageWidth - 110, imageHeight - 32, container.script);
            area.setListener(text -> container.script = text);
            addButton(new GuiButtonNop(this, 107, right, guiTop + 4, 96, 20, "gui.remove"));
        }
        String[] names = languages.keySet().toArray(new String[0]);
        int language = Math.max(0, languages.keySet().stream().toList().indexOf(handler.getLanguage()));
        addLabel("script.language", right, guiTop + 30);
        if (names.length > 0) addButton(new GuiButtonNop(this, 103, right, guiTop + 40, 96, 20, names, language));
        addLabel("gui.enabled", right, guiTop + 66);
        addButton(new GuiButtonNop(this, 104, right, guiTop + 76, 96, 20, NO_YES, handler.getEnabled() ? 1 : 0));
        addLabel("script.hooks", right, guiTop + 102);
        for (int i = 0; i < methods.size() && i < 8; i++) addLabel(methods.get(i), right, guiTop + 114 + i * 11);
        addButton(new GuiButtonNop(this, 66, right, guiTop + imageHeight - 24, 96, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        List<ScriptContainer> scripts = handler.getScripts();
        if (button.id == 99) {
            scripts.add(new ScriptContainer(handler));
            activeTab = scripts.size() - 1;
            initGui();
        } else if (button.id == 107 && activeTab < scripts.size()) {
            scripts.remove(activeTab);
            initGui();
        } else if (button.id >= 200) {
            activeTab = button.id - 200;
            initGui();
        } else if (button.id == 103) {
            handler.setLanguage(button.getMessage().getString());
        } else if (button.id == 104) {
            handler.setEnabled(button.getValue() == 1);
        } else if (button.id == 66) close();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        if (area != null && !hasSubGui()) area.render(g, mouseX, mouseY);
    }

    @Override
    public void tick() {
        super.tick();
        if (area != null) area.tick();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (area != null && !hasSubGui() && area.mouseClicked(mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (area != null && !hasSubGui() && area.mouseDragged(mouseX, mouseY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (area != null) area.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (area != null && !hasSubGui() && area.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (area != null && area.isFocused() && !hasSubGui() && key != 256 && area.keyPressed(key, scan, modifiers)) return true;
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (area != null && area.isFocused() && !hasSubGui() && area.charTyped(c, modifiers)) return true;
        return super.charTyped(c, modifiers);
    }
}
