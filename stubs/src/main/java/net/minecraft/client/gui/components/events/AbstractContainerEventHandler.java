/*
 * A click goes to the first child that takes it, which becomes focused and, for the left button,
 * starts a drag that routes drags and the next release to it; keys and characters go to the
 * focused child.
 */
package net.minecraft.client.gui.components.events;

import java.util.List;

/**
 * Stand-in for net.minecraft.client.gui.components.events.AbstractContainerEventHandler:
 * hands input to its children, keeps the focused one and dragging.
 */
public abstract class AbstractContainerEventHandler implements GuiEventListener {
    private GuiEventListener focused;
    private boolean dragging;

    public List<? extends GuiEventListener> children() {
        return m_6702_();
    }

    public abstract List<? extends GuiEventListener> m_6702_();

    public GuiEventListener getFocused() {
        return m_7222_();
    }

    public GuiEventListener m_7222_() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        m_7522_(listener);
    }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener child : children()) {
            if (child.mouseClicked(x, y, button)) {
                setFocused(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (getFocused() != null) return getFocused().mouseReleased(x, y, button);
        }
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(x, y)) return child.mouseReleased(x, y, button);
        }
        return false;
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dragX, double dragY) {
        return getFocused() != null && dragging && button == 0 && getFocused().mouseDragged(x, y, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double x, double y, double amount) {
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(x, y)) return child.mouseScrolled(x, y, 0, amount);
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        return getFocused() != null && getFocused().keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        return getFocused() != null && getFocused().charTyped(c, modifiers);
    }
}
