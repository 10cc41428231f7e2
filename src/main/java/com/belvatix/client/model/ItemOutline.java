/*
 * Turns an icon's opacity mask into wall segments along its outer edges, each carrying an interior
 * sample point for both ends. `walls` picks one of two strategies by width: small icons get a wall
 * per exposed texel edge, while wider ones have their boundary edges chained into loops by `loops`
 * and `take`. Those loops are thinned by `removeCollinear` and `simplifyClosed`, then cut into
 * short pieces that `wall` and `inside` give sample points. Every wall runs so that the opaque
 * side lies along the normal (-dy, dx), which `wall` relies on when it marches inward.
 * `seeThroughEdges` rebuilds the walls and reports exposed edges none of them cover.
 */
package com.belvatix.client.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Traces the outline of an item icon's opaque texels into walls.
 *
 * <p>Icons up to {@link #PIXEL_ART} texels wide get one wall per exposed texel
 * edge. Wider icons are traced into boundary loops, simplified with a tolerance
 * of {@link #TOLERANCE} texels (scaled up for very large icons), and cut into
 * segments no longer than {@link #MAX_SEGMENT}.
 */
public final class ItemOutline {
    private static final double TOLERANCE = 0.75;
    private static final double MAX_SEGMENT = 24.0;
    // Icons at most this wide are outlined texel by texel.
    private static final int PIXEL_ART = 32;

    /**
     * Wall endpoints are (x0,y0)-(x1,y1) in texel units, with y growing downward. (u0,v0) and
     * (u1,v1) are interior points sampled for each end; texel walls use the owning texel's centre
     * for both.
     */
    record Wall(double x0, double y0, double x1, double y1, double u0, double v0, double u1, double v1) {
    }

    /**
     * Row-major mask of `width * height` entries: texel (x, y) is at index `y * width + x`.
     */
    private final boolean[] opaque;
    private final int width;

    private final int height;

    private ItemOutline(boolean[] opaque, int width, int height) {
        this.opaque = opaque;
        this.width = width;
        this.height = height;
    }

    static List<Wall> walls(boolean[] opaque, int width, int height) {
        ItemOutline outline = new ItemOutline(opaque, width, height);
        // Only the width picks the strategy, so a 32-wide icon of any height is still traced texel
        // by texel.
        if (width <= PIXEL_ART) {
            return outline.texelWalls();
        }
        List<Wall> walls = new ArrayList<>();
        for (List<double[]> loop : outline.loops()) {
            List<double[]> simple = simplifyClosed(
                    loop,
                    TOLERANCE * Math.max(1, width / 256.0));
            for (int i = 0; i < simple.size(); i++) {
                double[] a = simple.get(i);
                double[] b = simple.get((i + 1) % simple.size());
                // A 50-texel edge gives ceil(50 / 24) = 3 pieces of about 16.7 each. A zero-length
                // edge between repeated points gives 0 pieces and no wall.
                int pieces = (int) Math.ceil(Math.hypot(b[0] - a[0], b[1] - a[1]) / MAX_SEGMENT);
                for (int k = 0; k < pieces; k++) {
                    double t0 = (double) k / pieces;
                    double t1 = (double) (k + 1) / pieces;
                    walls.add(outline.wall(a[0] + (b[0] - a[0]) * t0, a[1] + (b[1] - a[1]) * t0,
                            a[0] + (b[0] - a[0]) * t1, a[1] + (b[1] - a[1]) * t1));
                }
            }
        }
        return walls;
    }

    /**
     * Edges go top left→right, right top→bottom, bottom right→left and left bottom→top, so the
     * owning texel always lies along (-dy, dx) from each wall.
     */
    private List<Wall> texelWalls() {
        List<Wall> walls = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!in(x, y)) {
                    continue;
                }
                double cx = x + 0.5;
                double cy = y + 0.5;
                if (!in(x, y - 1)) {
                    walls.add(new Wall(x, y, x + 1, y, cx, cy, cx, cy));
                }
                if (!in(x + 1, y)) {
                    walls.add(new Wall(x + 1, y, x + 1, y + 1, cx, cy, cx, cy));
                }
                if (!in(x, y + 1)) {
                    walls.add(new Wall(x + 1, y + 1, x, y + 1, cx, cy, cx, cy));
                }
                if (!in(x - 1, y)) {
                    walls.add(new Wall(x, y + 1, x, y, cx, cy, cx, cy));
                }
            }
        }
        return walls;
    }

    /**
     * Lists the exposed texel edges whose midpoints no wall covers, each as
     * "x,y D" with D one of N, E, S, W.
     */
    public static List<String> seeThroughEdges(boolean[] opaque, int width, int height) {
        ItemOutline outline = new ItemOutline(opaque, width, height);
        // Each exposed edge midpoint is tested against every wall, so the cost grows with edges
        // times walls. Entries read like "3,7 E", naming the texel and the side with no opaque
        // neighbour.
        List<Wall> walls = walls(opaque, width, height);
        List<String> open = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!outline.in(x, y)) {
                    continue;
                }
                double[][] edges = {
                        { x + 0.5, y, 0 },
                        { x + 1, y + 0.5, 1 },
                        { x + 0.5, y + 1, 2 },
                        { x, y + 0.5, 3 }
                };
                // `beyond[k]` is the neighbour across edge k, so k indexes both arrays and the
                // letter in "NESW" alike.
                int[][] beyond = {{x, y - 1}, {x + 1, y}, {x, y + 1}, {x - 1, y}};
                for (int k = 0; k < 4; k++) {
                    if (outline.in(beyond[k][0], beyond[k][1])) {
                        continue;
                    }
                    double mx = edges[k][0];
                    double my = edges[k][1];
                    boolean covered = false;
                    for (Wall w : walls) {
                        if (onSegment(mx, my, w)) {
                            covered = true;
                            break;
                        }
                    }
                    if (!covered) {
                        open.add(x + "," + y + " " + "NESW".charAt(k));
                    }
                }
            }
        }
        return open;
    }

    /**
     * Projects the point onto the wall and accepts a projection parameter within 1e-6 of [0, 1]
     * and a perpendicular distance under 0.01 texel. A zero-length wall covers nothing.
     */
    private static boolean onSegment(double px, double py, Wall w) {
        double dx = w.x1() - w.x0();
        double dy = w.y1() - w.y0();
        double len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            return false;
        }
        double t = ((px - w.x0()) * dx + (py - w.y0()) * dy) / len2;
        if (t < -1e-6 || t > 1 + 1e-6) {
            return false;
        }
        double cx = w.x0() + dx * t - px;
        double cy = w.y0() + dy * t - py;
        return cx * cx + cy * cy < 1e-4;
    }

    /**
     * Coordinates are floored, so fractional sample points map to their texel, and anything
     * outside the image counts as transparent.
     */
    boolean in(double x, double y) {
        int ix = (int) Math.floor(x);
        int iy = (int) Math.floor(y);
        return ix >= 0 && iy >= 0 && ix < width && iy < height && opaque[iy * width + ix];
    }

    /**
     * One possibly-long wall. The interior sample for each end is found by
     * marching inward along the wall's normal from a point just inside that end.
     */
    private Wall wall(double ax, double ay, double bx, double by) {
        double len = Math.hypot(bx - ax, by - ay);
        double dx = (bx - ax) / len;
        double dy = (by - ay) / len;
        // With this winding (-dy, dx) points to the opaque side: a wall heading +x gets normal (0,
        // 1), toward the row below it.
        double nx = -dy;
        double ny = dx;
        // Each sample starts half a texel in from its end, or at the midpoint of walls shorter
        // than one texel.
        double inset = Math.min(0.5, len / 2);
        double[] ca = inside(ax + dx * inset, ay + dy * inset, nx, ny);
        double[] cb = inside(bx - dx * inset, by - dy * inset, nx, ny);
        return new Wall(ax, ay, bx, by, ca[0], ca[1], cb[0], cb[1]);
    }

    private double[] inside(double px, double py, double nx, double ny) {
        double start = -1;
        // Probes inward in quarter-texel steps, up to 3 texels out, for the first opaque point.
        for (double t = 0; t <= 3; t += 0.25) {
            if (in(px + nx * t, py + ny * t)) {
                start = t;
                break;
            }
        }
        if (start >= 0) {
            // Sample halfway through the opaque run on the inward side, at
            // most 20 texels past where it starts.
            double end = start;
            for (double t = start; t <= start + 96 && in(px + nx * t, py + ny * t); t += 0.25) {
                end = t;
            }
            // A run found at t = 0.25 whose last opaque step is t = 10.25 is sampled at 0.25 + 5 =
            // 5.25; runs longer than 40 texels stop at start + 20.
            double d = start + Math.min((end - start) / 2, 20);
            return new double[] { px + nx * d, py + ny * d };
        }
        // Nothing opaque on the inward side: fall back to the nearest opaque
        // texel centre within four texels, or the point itself.
        int cx = (int) Math.floor(px);
        int cy = (int) Math.floor(py);
        double[] best = { px, py };
        double bestD = Double.MAX_VALUE;
        for (int y = cy - 4; y <= cy + 4; y++) {
            for (int x = cx - 4; x <= cx + 4; x++) {
                double d = Math.hypot(x + 0.5 - px, y + 0.5 - py);
                if (in(x, y) && d < bestD) {
                    bestD = d;
                    best = new double[] { x + 0.5, y + 0.5 };
                }
            }
        }
        return best;
    }

    private List<List<double[]>> loops() {
        // Vertices are texel corners on a (width+1) × (height+1) grid with index `y * vw + x`.
        // Each vertex keeps at most two outgoing edges, the second arising only where opaque
        // texels touch diagonally.
        int vw = width + 1;
        int[] out1 = new int[vw * (height + 1)];
        int[] out2 = new int[vw * (height + 1)];
        Arrays.fill(out1, -1);
        Arrays.fill(out2, -1);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!opaque[y * width + x]) {
                    continue;
                }
                if (!in(x, y - 1)) {
                    addEdge(out1, out2, y * vw + x, y * vw + x + 1);
                }
                if (!in(x + 1, y)) {
                    addEdge(out1, out2, y * vw + x + 1, (y + 1) * vw + x + 1);
                }
                if (!in(x, y + 1)) {
                    addEdge(out1, out2, (y + 1) * vw + x + 1, (y + 1) * vw + x);
                }
                if (!in(x - 1, y)) {
                    addEdge(out1, out2, (y + 1) * vw + x, y * vw + x);
                }
            }
        }

        List<List<double[]>> loops = new ArrayList<>();
        // Each pass follows edges from `start` until it returns there or reaches a vertex with no
        // outgoing edge left. `take` removes edges as they are used, so every edge ends up in
        // exactly one loop, and the while loop repeats while `start` still has unused edges.
        for (int start = 0; start < out1.length; start++) {
            while (out1[start] >= 0) {
                List<double[]> loop = new ArrayList<>();
                int from = start;
                int to = take(out1, out2, from, -1, vw);
                while (true) {
                    loop.add(new double[] { from % vw, from / vw });
                    if (to == start) {
                        break;
                    }
                    int next = take(out1, out2, to, from, vw);
                    if (next < 0) {
                        break;
                    }
                    from = to;
                    to = next;
                }
                loops.add(removeCollinear(loop));
            }
        }
        return loops;
    }

    /**
     * A third outgoing edge at one vertex would overwrite the second.
     */
    private static void addEdge(int[] out1, int[] out2, int from, int to) {
        if (out1[from] < 0) {
            out1[from] = to;
        } else {
            out2[from] = to;
        }
    }

    /**
     * Removes and returns one outgoing edge of the vertex. Where it has two,
     * the second is taken when it turns positively against the incoming
     * direction.
     */
    private static int take(int[] out1, int[] out2, int vertex, int cameFrom, int vw) {
        int a = out1[vertex];
        int b = out2[vertex];
        if (a < 0) {
            return -1;
        }
        int pick = a;
        if (b >= 0 && cameFrom >= 0) {
            int inX = vertex % vw - cameFrom % vw;
            int inY = vertex / vw - cameFrom / vw;
            int bX = b % vw - vertex % vw;
            int bY = b / vw - vertex / vw;
            // A positive cross product is a right turn on screen, toward the opaque side: incoming
            // (1,0) with candidate (0,1) gives 1. At a diagonal pinch this keeps each loop around
            // its own texel instead of crossing over.
            if (inX * bY - inY * bX > 0) {
                pick = b;
            }
        }
        // Taking the first edge shifts the second into its slot, so `out1` is empty exactly when
        // the vertex has no edges left.
        if (pick == a) {
            out1[vertex] = b;
            out2[vertex] = -1;
        } else {
            out2[vertex] = -1;
        }
        return pick;
    }

    /**
     * Keeps only vertices where the path turns, dropping points in the middle of straight runs; if
     * none turn, the original loop is returned.
     */
    private static List<double[]> removeCollinear(List<double[]> loop) {
        List<double[]> result = new ArrayList<>();
        int n = loop.size();
        for (int i = 0; i < n; i++) {
            double[] p = loop.get((i + n - 1) % n);
            double[] c = loop.get(i);
            double[] q = loop.get((i + 1) % n);
            double cross = (c[0] - p[0]) * (q[1] - c[1]) - (c[1] - p[1]) * (q[0] - c[0]);
            if (cross != 0) {
                result.add(c);
            }
        }
        return result.isEmpty() ? loop : result;
    }

    private static List<double[]> simplifyClosed(List<double[]> loop, double tolerance) {
        if (loop.size() < 4) {
            return loop;
        }
        // Split the closed loop at the vertex farthest from the first one and
        // simplify each half as an open polyline.
        double[] first = loop.get(0);
        // Douglas–Peucker needs fixed endpoints. Splitting at the vertex farthest from the first
        // gives two open paths, `first`→`far` and `far`→`first`, which share both endpoints.
        int far = 0;
        double best = -1;
        for (int i = 1; i < loop.size(); i++) {
            double d = Math.hypot(loop.get(i)[0] - first[0], loop.get(i)[1] - first[1]);
            if (d > best) {
                best = d;
                far = i;
            }
        }
        List<double[]> a = new ArrayList<>(loop.subList(0, far + 1));
        List<double[]> b = new ArrayList<>(loop.subList(far, loop.size()));
        b.add(first);
        List<double[]> result = new ArrayList<>(simplify(a, tolerance));
        List<double[]> second = simplify(b, tolerance);
        // The second half's first point repeats `far`, which is already the end of the first half,
        // and its last repeats `first`. Dropping both leaves an implicitly closed loop that
        // `walls` closes with its modulo index.
        result.addAll(second.subList(1, second.size() - 1));
        return result;
    }

    private static List<double[]> simplify(List<double[]> points, double tolerance) {
        if (points.size() < 3) {
            return points;
        }
        double[] a = points.get(0);
        double[] b = points.get(points.size() - 1);
        int index = -1;
        // Starting `best` at the tolerance means only a point strictly farther than it forces a
        // split; otherwise the whole path collapses to its two ends.
        double best = tolerance;
        for (int i = 1; i < points.size() - 1; i++) {
            double d = distance(points.get(i), a, b);
            if (d > best) {
                best = d;
                index = i;
            }
        }
        if (index < 0) {
            return List.of(a, b);
        }
        List<double[]> left = simplify(points.subList(0, index + 1), tolerance);
        List<double[]> right = simplify(points.subList(index, points.size()), tolerance);
        // Both halves share the split point, so the left half's copy is dropped before joining.
        List<double[]> result = new ArrayList<>(left.subList(0, left.size() - 1));
        result.addAll(right);
        return result;
    }

    /**
     * Distance from p to the infinite line through a and b, or to a itself when a and b coincide.
     */
    private static double distance(double[] p, double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double len = Math.hypot(dx, dy);
        if (len == 0) {
            return Math.hypot(p[0] - a[0], p[1] - a[1]);
        }
        return Math.abs(dy * (p[0] - a[0]) - dx * (p[1] - a[1])) / len;
    }
}
