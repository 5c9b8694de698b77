package top.cnpcplus.transport.client;

// A text area's selection, by character index.
/** Stand-in for top.cnpcplus.transport.client.TextAreaSelectionAccess: only what quabetia calls. */
public interface TextAreaSelectionAccess {
    int cnpcplus$selectionStart();

    /** The character index at the mouse position. */
    int cnpcplus$selectionPos(double mouseX, double mouseY);

    void cnpcplus$select(int start, int end, int cursor);
}
