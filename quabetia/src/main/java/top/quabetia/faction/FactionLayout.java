package top.quabetia.faction;

/** Faction panel layout: scale and top-left position that fit the panel on screen. */
public record FactionLayout(float scale, int x, int y) {
    public static final int WIDTH = 216;
    public static final int HEIGHT = 202;
    public static final int LEFT = 80;
    public static final int RIGHT = 114;
    public static final int FLAG_WIDTH = 26;
    public static final int FLAG_HEIGHT = 50;
    public static final int BAR_WIDTH = 102;
    public static final int BAR_HEIGHT = 6;
    public static final int HEART = 11;

    public static FactionLayout fit(int screenWidth, int screenHeight, boolean edit) {
        // Extra room below the panel: 40 px in edit mode, otherwise 30 px reserved above it.
        int height = HEIGHT + (edit ? 40 : 30);
        // Never upscales, and keeps 8 px clear on each side. Example: 320x240, not editing, gives
        // height 232 and scale min(1.407, 0.966) = 0.966.
        float scale = Math.min(1f, Math.min((screenWidth - 16f) / WIDTH, (screenHeight - 16f) / height));
        // Position is in scaled units. For 320x240 that gives x = (331 - 216) / 2 = 57 and y = 8 +
        // 30 = 38.
        int x = (int) ((screenWidth / scale - WIDTH) / 2);
        int y = (int) ((screenHeight / scale - height) / 2) + (edit ? 0 : 30);
        return new FactionLayout(scale, x, y);
    }
}
