package net.minecraft.client.renderer;

/** Stand-in for net.minecraft.client.renderer.GameRenderer: only what quabetia calls. */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }
}
