package top.quabetia.story.client;

/** The viewport that an embedded CustomNPCs editor is drawn in: scissor rectangles follow it while it draws. */
public final class StoryClip {
    /**
     * Set only while an embedded editor renders, then restored. At other times it holds the
     * enclosing viewport or nothing.
     */
    public static final ThreadLocal<Viewport> CURRENT = new ThreadLocal<>();

    private StoryClip() {
    }

    public record Viewport(float x, float y, float scale) {
        /**
         * Converts screen coordinates to editor coordinates. With x 184 and scale 0.5, screen x
         * 284 maps to 200.
         */
        public double localX(double screenX) {
            return (screenX - x) / scale;
        }

        public double localY(double screenY) {
            return (screenY - y) / scale;
        }
    }
}
