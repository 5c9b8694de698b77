/*
 * Reuses CNPC's script editor for a single timeline ScriptEvent by loading it into a DataScript:
 * its enabled flag, its language, and one tab per script source. Every language the script
 * controller knows is offered, plus the event's own. On close, each tab is flattened to one source
 * string, and a new ScriptEvent keeping the original id, tick, policy and label goes to commit.
 */
package top.quabetia.puppet.client;

import java.util.List;
import java.util.function.Consumer;

import noppes.npcs.client.gui.script.GuiScriptInterface;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.data.DataScript;

import top.quabetia.puppet.PuppetAnimation;

/** Adapts CNPC's event-script editor to one timeline script event. */
public final class PuppetScriptScreen extends GuiScriptInterface {
    private final PuppetWorkbench parent;
    private final PuppetAnimation.ScriptEvent event;
    private final Consumer<PuppetAnimation.ScriptEvent> commit;

    public PuppetScriptScreen(PuppetWorkbench parent, EntityCustomNpc npc,
            PuppetAnimation.ScriptEvent event, Consumer<PuppetAnimation.ScriptEvent> commit) {
        this.parent = parent; this.npc = npc; this.event = event; this.commit = commit;
        var data = new DataScript(npc); data.setEnabled(event.enabled()); data.setLanguage(event.language()); handler = data;
        for (String source : event.scripts()) {
            var tab = new ScriptContainer(data); tab.script = source; data.getScripts().add(tab);
        }
        if (ScriptController.Instance != null)
            ScriptController.Instance.languages.keySet().forEach(language -> languages.put(language, List.of()));
        // Keeps the event's language selectable even when the controller is missing or does not
        // know it.
        languages.putIfAbsent(event.language(), List.of());
        methods = List.of("timeline");
    }

    @Override public void m_7379_() {
        super.save();
        List<String> sources = handler.getScripts().stream().map(tab -> {
            StringBuilder source = new StringBuilder(tab.script);
            // Each script file the tab references is appended after a newline; an unknown name
            // adds an empty line.
            for (String name : tab.scripts)
                source.append('\n').append(ScriptController.Instance.scripts.getOrDefault(name, ""));
            return source.toString();
        }).toList();
        commit.accept(new PuppetAnimation.ScriptEvent(event.id(), event.tick(), handler.getEnabled(), event.policy(),
                event.label(), handler.getLanguage(), sources));
        f_96541_.m_91152_(parent);
    }
}
