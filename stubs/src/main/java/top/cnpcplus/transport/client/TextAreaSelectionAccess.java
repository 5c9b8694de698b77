package top.cnpcplus.transport.client;

/** Stand-in for top.cnpcplus.transport.client.TextAreaSelectionAccess: only what quabetia calls. */
public interface TextAreaSelectionAccess {
    int cnpcplus$selectionStart();

    int cnpcplus$selectionPos(double mouseX, double mouseY);

    void cnpcplus$select(int start, int end, int cursor);
}
