/*
 * Draws smooth-edged polylines in GUI space as coloured triangles, and builds the interleaved x,y
 * point arrays they follow. `stroke` is the single drawing path. Each segment gets a solid core
 * quad plus two fringe quads that fade to zero alpha over `pixel` units. `curve`/`bezier` sample
 * cubic paths, `arrowPoints` turns a path's end into a three-point chevron, and `distance`
 * measures how near a point lies to a path for hit testing.
 */
package top.quabetia.story.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

final class GraphInk {
	static void stroke(GuiGraphics g, float[] points, float width, int color, float pixel) {
		// Fewer than two x,y pairs gives no segment to draw.
		if (points.length < 4) return;
		// Pending GUI batches are flushed so this direct draw lands after them in order.
		g.flush();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Quad winding flips with path direction, so culling is off during the draw and turned
		// back on at the end.
		RenderSystem.disableCull();
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
		Matrix4f pose = g.pose().last().pose();
		int count = points.length / 2;
		// A path is closed only when its last point exactly equals its first, as in `box`, whose
		// fifth point repeats the first.
		boolean closed = points[0] == points[points.length - 2] && points[1] == points[points.length - 1];
		float[][] normals = new float[count][2];
		// Each point's normal is perpendicular to the chord from its previous to its next
		// neighbour, which bends the joins smoothly. Open endpoints use a one-sided chord. A
		// zero-length chord leaves the normal at 0,0 and collapses that edge.
		for (int i = 0; i < count; i++) {
			int prev = Math.max(0, i - 1), next = Math.min(count - 1, i + 1);
			// On a closed path both endpoints take their normal across the seam.
			if (closed && (i == 0 || i == count - 1)) { prev = count - 2; next = 1; }
			float dx = points[next * 2] - points[prev * 2];
			float dy = points[next * 2 + 1] - points[prev * 2 + 1];
			float len = (float) Math.hypot(dx, dy);
			// For example, the chord (3,4) gives length 5 and the normal (-0.8, 0.6).
			if (len > 0) { normals[i][0] = -dy / len; normals[i][1] = dx / len; }
		}
		float half = width / 2f;
		float outer = half + pixel;
		for (int i = 0; i < count - 1; i++) {
			float x = points[i * 2], y = points[i * 2 + 1], endX = points[i * 2 + 2], endY = points[i * 2 + 3];
			float startNx = normals[i][0], startNy = normals[i][1];
			float endNx = normals[i + 1][0], endNy = normals[i + 1][1];
			quad(b, pose, x + startNx * half, y + startNy * half, endX + endNx * half, endY + endNy * half, endX - endNx * half, endY - endNy * half, x - startNx * half, y - startNy * half, color, color);
			// `quad` gives c1 to its first two corners and c2 to its last two, so this fringe runs
			// from a transparent outer edge (alpha bits cleared) to full colour at the core.
			quad(b, pose, x + startNx * outer, y + startNy * outer, endX + endNx * outer, endY + endNy * outer, endX + endNx * half, endY + endNy * half, x + startNx * half, y + startNy * half, color & 0x00FFFFFF, color);
			// This is the mirrored fringe, listed inner edge first so the full colour again sits
			// against the core.
			quad(b, pose, x - startNx * half, y - startNy * half, endX - endNx * half, endY - endNy * half, endX - endNx * outer, endY - endNy * outer, x - startNx * outer, y - startNy * outer, color, color & 0x00FFFFFF);
		}
		// Open ends get a cap one `pixel` long that fades outward, pointing away from the
		// neighbouring point.
		if (!closed) {
			cap(b, pose, points[0], points[1], points[2], points[3], half, pixel, color);
			int n = points.length;
			cap(b, pose, points[n - 2], points[n - 1], points[n - 4], points[n - 3], half, pixel, color);
		}
		BufferUploader.drawWithShader(b.buildOrThrow());
		RenderSystem.enableCull();
	}
	private static void cap(BufferBuilder b, Matrix4f m, float x, float y, float ix, float iy, float half, float pixel, int color) {
		// If the end and its neighbour coincide there is no direction, so no cap is drawn.
		float len = (float) Math.hypot(x - ix, y - iy); if (len == 0) return;
		float dx = (x - ix) / len, dy = (y - iy) / len, nx = -dy, ny = dx;
		quad(b, m, x + nx * half, y + ny * half, x - nx * half, y - ny * half, x - nx * half + dx * pixel, y - ny * half + dy * pixel, x + nx * half + dx * pixel, y + ny * half + dy * pixel, color, color & 0x00FFFFFF);
	}
	private static void quad(BufferBuilder b, Matrix4f m, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, int c1, int c2) {
		// Two triangles, 1-2-3 and 1-3-4, cover the four corners.
		vertex(b, m, x1, y1, c1); vertex(b, m, x2, y2, c1); vertex(b, m, x3, y3, c2);
		vertex(b, m, x1, y1, c1); vertex(b, m, x3, y3, c2); vertex(b, m, x4, y4, c2);
	}
	private static void vertex(BufferBuilder b, Matrix4f m, float x, float y, int color) {
		// The colour is ARGB. Alpha uses `>>>` so a high alpha byte is not sign-extended.
		b.addVertex(m, x, y, 0f).setColor((color >> 16) & 255, (color >> 8) & 255, color & 255, color >>> 24);
	}
	static void box(GuiGraphics g, float x, float y, float w, float h, int color, float pixel) {
		stroke(g, new float[]{x, y, x + w, y, x + w, y + h, x, y + h, x, y}, 1.2f, color, pixel);
	}
	static float[] curve(float x, float y, float ex, float ey) {
		// Both control points sit level with their endpoint, offset horizontally by at least 45 or
		// by 45% of the horizontal gap. For example, x from 0 to 200 gives a bend of 90 and
		// controls at x 90 and 110. The direction flips when the end lies to the left.
		float bend = Math.max(45f, Math.abs(ex - x) * 0.45f), direction = ex >= x ? 1f : -1f;
		return bezier(x, y, x + direction * bend, y, ex - direction * bend, ey, ex, ey);
	}
	static float[] bezier(float x, float y, float cx, float cy, float ecx, float ecy, float ex, float ey) {
		// The sample count is the straight-line length divided by 6, clamped to 24..128. A length
		// of 300 gives 50 samples, which is 51 points.
		int samples = Math.max(24, Math.min(128, (int) (Math.hypot(ex - x, ey - y) / 6)));
		float[] p = new float[(samples + 1) * 2];
		for (int i = 0; i <= samples; i++) {
			float t = i / (float) samples, u = 1 - t;
			p[i * 2]     = u * u * u * x + 3 * u * u * t * cx + 3 * u * t * t * ecx + t * t * t * ex;
			p[i * 2 + 1] = u * u * u * y + 3 * u * u * t * cy + 3 * u * t * t * ecy + t * t * t * ey;
		}
		return p;
	}
	static float[] arrowPoints(float[] path, float length, float offset) {
		int n = path.length; float x = path[n - 2], y = path[n - 1], dx = 0, dy = 0;
		// The loop walks back to the nearest earlier point whose squared distance exceeds 1e-4 to
		// get the arrival direction. If every point coincides, a degenerate triangle at the end is
		// returned.
		for (int i = n - 4; i >= 0; i -= 2) { dx = x - path[i]; dy = y - path[i + 1]; if (dx * dx + dy * dy > 1e-4f) break; }
		float norm = (float) Math.hypot(dx, dy); if (norm == 0) return new float[]{x, y, x, y, x, y};
		// `offset` pulls the tip back along the path. The wings reach `length` behind the tip and
		// spread 0.6×length to each side.
		dx /= norm; dy /= norm; x -= dx * offset; y -= dy * offset; float half = length * 0.6f;
		return new float[]{x - dx * length - dy * half, y - dy * length + dx * half, x, y, x - dx * length + dy * half, y - dy * length - dx * half};
	}
	static void arrow(GuiGraphics g, float[] path, int color, boolean twice, float pixel) {
		stroke(g, arrowPoints(path, 7f, 0f), 1.5f, color, pixel);
		// A doubled arrow adds a second chevron 5 units behind the first.
		if (twice) stroke(g, arrowPoints(path, 7f, 5f), 1.5f, color, pixel);
	}
	static float distance(float[] p, double x, double y) {
		double best = Double.MAX_VALUE;
		// Each segment projects the point onto itself with t clamped to 0..1 and keeps the
		// smallest gap. With fewer than two points no segment runs, and `Double.MAX_VALUE` cast to
		// float yields infinity.
		for (int i = 0; i < p.length - 2; i += 2) {
			double dx = p[i + 2] - p[i], dy = p[i + 3] - p[i + 1], len = dx * dx + dy * dy;
			double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - p[i]) * dx + (y - p[i + 1]) * dy) / len));
			best = Math.min(best, Math.hypot(x - p[i] - t * dx, y - p[i + 1] - t * dy));
		}
		return (float) best;
	}
	private GraphInk() {}
}
