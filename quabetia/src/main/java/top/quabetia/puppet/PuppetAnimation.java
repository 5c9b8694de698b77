/*
 * Defines keyframed puppet animation. A Pose holds 17 float channels. A Key is a Pose masked to
 * some of those channels, and a Curve shapes the blend from one key to the next. A Clip sorts each
 * bone's keys and indexes them per channel, so evaluate can interpolate each channel on its own
 * between the nearest keys that set it. Player keeps a mutable playback head that update advances
 * from timestamps, wrapping loops and reporting the script events crossed. Rendering then samples
 * the clip through pose.
 */
package top.quabetia.puppet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.DoubleUnaryOperator;

/**
 * Keyframed puppet animation: poses, interpolation curves, clips with per-channel
 * key tracks and script events, and a playback head.
 */
public final class PuppetAnimation {
    /** Snapshot of every transformable puppet component. */
    public record Pose(float x, float y, float z, float sx, float sy, float sz,
                       float ox, float oy, float oz, float bend, float twist,
                       float bendPosition, float distribution, float px, float py,
                       float pz, float sideBend) {
        /**
         * Shorter form that leaves the last four channels (px, py, pz, sideBend) at 0, which
         * matches their BIND values.
         */
        public Pose(float x, float y, float z, float sx, float sy, float sz,
                    float ox, float oy, float oz, float bend, float twist,
                    float bendPosition, float distribution) {
            this(x, y, z, sx, sy, sz, ox, oy, oz, bend, twist, bendPosition,
                    distribution, 0, 0, 0, 0);
        }
        /**
         * Neutral pose used for every channel that no key sets: unit scale, bendPosition 0.5,
         * distribution 0.25, and everything else 0.
         */
        public static final Pose BIND = new Pose(0, 0, 0, 1, 1, 1,
                0, 0, 0, 0, 0, 0.5f, 0.25f, 0, 0, 0, 0);

        /**
         * Array order is the channel numbering used by value, with, has and the bit positions of a
         * Key's channel mask, so all of these must change together.
         */
        public float[] values() {
            return new float[]{x, y, z, sx, sy, sz, ox, oy, oz, bend, twist,
                    bendPosition, distribution, px, py, pz, sideBend};
        }
        public float value(int channel) {
            return switch (channel) {
                case 0 -> x; case 1 -> y; case 2 -> z; case 3 -> sx; case 4 -> sy;
                case 5 -> sz; case 6 -> ox; case 7 -> oy; case 8 -> oz;
                case 9 -> bend; case 10 -> twist; case 11 -> bendPosition;
                case 12 -> distribution; case 13 -> px; case 14 -> py;
                case 15 -> pz; case 16 -> sideBend; default -> throw new IndexOutOfBoundsException(channel);
            };
        }
        /**
         * Needs an array of at least 17 entries, or the index throws; extra entries are ignored.
         */
        public static Pose from(float[] v) {
            return new Pose(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8],
                    v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16]);
        }

        /**
         * Works on a fresh array, so this pose is left unchanged; a channel outside 0..16 throws
         * from the array store.
         */
        public Pose with(int channel, float value) {
            float[] v = values();
            v[channel] = value;
            return from(v);
        }
    }

    /**
     * Mask with the low 17 bits set, one per Pose channel: (1 << 17) - 1.
     */
    public static final int ALL_CHANNELS = 131071;

    /**
     * Each easing maps progress t in 0..1 to a blend factor. At t = 0.5, LINEAR gives 0.5, EASE_IN
     * 0.25, EASE_OUT 0.75 and EASE_IN_OUT 0.5. STEP always gives 0, so the value holds at the
     * earlier key until the next key is reached.
     */
    public enum Interpolation {
        STEP { float apply(float t) { return 0; } },
        LINEAR { float apply(float t) { return t; } },
        EASE_IN { float apply(float t) { return t * t; } },
        EASE_OUT { float apply(float t) { return 1 - (1 - t) * (1 - t); } },
        EASE_IN_OUT { float apply(float t) { return t * t * (3 - 2 * t); } };
        abstract float apply(float t);
    }

    public enum CurveMode { PRESET, EQUATION, VISUAL }

    /**
     * Immutable blend curve in one of three modes. Only the fields of the active mode are used by
     * apply; the others keep the fixed defaults ("t" and control points 0.42, 0, 0.58, 1), so
     * equals and hashCode stay consistent.
     */
    public static final class Curve {
        private final CurveMode mode;
        private final Interpolation preset;
        private final String equation;
        private final float x1, y1, x2, y2;
        private final DoubleUnaryOperator compiled;

        private Curve(CurveMode mode, Interpolation preset, String equation,
                      float x1, float y1, float x2, float y2, DoubleUnaryOperator compiled) {
            this.mode = mode; this.preset = preset; this.equation = equation;
            this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2; this.compiled = compiled;
        }

        public static Curve preset(Interpolation value) {
            return new Curve(CurveMode.PRESET, Objects.requireNonNull(value), "t",
                    0.42f, 0, 0.58f, 1, null);
        }

        /**
         * Rejects the source unless it parses, is finite at all 257 samples i/256 for i in 0..256,
         * and meets both endpoints within 0.001. For example, "t^2" passes, while "t+0.1" fails
         * because it gives 0.1 at 0.
         */
        public static Curve equation(String source) {
            if (source == null || source.isBlank() || source.length() > 128)
                throw new IllegalArgumentException("Equation must contain 1-128 characters");
            DoubleUnaryOperator compiled = new EquationParser(source).parse();
            for (int i = 0; i <= 256; i++) {
                float result = (float) compiled.applyAsDouble(i / 256.0);
                if (!Float.isFinite(result))
                    throw new IllegalArgumentException("Equation is not finite on 0..1");
            }
            if (Math.abs(compiled.applyAsDouble(0)) > 0.001
                    || Math.abs(compiled.applyAsDouble(1) - 1) > 0.001)
                throw new IllegalArgumentException("Equation must map 0 to 0 and 1 to 1");
            return new Curve(CurveMode.EQUATION, Interpolation.LINEAR, source,
                    0.42f, 0, 0.58f, 1, compiled);
        }

        /**
         * The curve runs from (0,0) to (1,1). Keeping 0 <= x1 <= x2 <= 1 makes the x coordinate
         * never decrease along the curve, which the bisection in apply relies on.
         */
        public static Curve visual(float x1, float y1, float x2, float y2) {
            if (!Float.isFinite(x1) || !Float.isFinite(y1)
                    || !Float.isFinite(x2) || !Float.isFinite(y2)
                    || x1 < 0 || x1 > x2 || x2 > 1 || y1 < 0 || y1 > 1
                    || y2 < 0 || y2 > 1)
                throw new IllegalArgumentException("Invalid visual curve control points");
            return new Curve(CurveMode.VISUAL, Interpolation.LINEAR, "t", x1, y1, x2, y2, null);
        }

        public CurveMode mode() { return mode; }
        public Interpolation preset() { return preset; }
        public String equation() { return equation; }
        public float x1() { return x1; }
        public float y1() { return y1; }
        public float x2() { return x2; }
        public float y2() { return y2; }

        /**
         * Values between samples are not range-checked, so an equation or visual curve may return
         * results outside 0..1 and overshoot the keys. An equation that yields NaN or infinity at
         * a given t falls back to linear t.
         */
        public float apply(float t) {
            return switch (mode) {
                case PRESET -> preset.apply(t);
                case EQUATION -> {
                    float value = (float) compiled.applyAsDouble(t);
                    yield Float.isFinite(value) ? value : t;
                }
                case VISUAL -> {
                    // Endpoints return exactly, avoiding the small bisection error there.
                    if (t == 0 || t == 1) yield t;
                    double lo = 0, hi = 1;
                    // Bisects the curve parameter m until bezier(m, x1, x2) reaches t. Twenty
                    // halvings narrow the interval to about 1e-6, and y is then read at that
                    // parameter.
                    for (int i = 0; i < 20; i++) {
                        double m = (lo + hi) * 0.5;
                        if (bezier(m, x1, x2) < t) lo = m; else hi = m;
                    }
                    yield (float) bezier((lo + hi) * 0.5, y1, y2);
                }
            };
        }

        /**
         * One coordinate of a cubic Bezier whose first and last points are 0 and 1; a and b are
         * the two inner control values.
         */
        private static double bezier(double t, double a, double b) {
            double q = 1 - t;
            return 3 * q * q * t * a + 3 * q * t * t * b + t * t * t;
        }

        /**
         * Compares the equation source text rather than the compiled function, so two curves built
         * from the same string are equal.
         */
        @Override public boolean equals(Object other) {
            return other instanceof Curve c && mode == c.mode && preset == c.preset
                    && equation.equals(c.equation) && Float.compare(x1, c.x1) == 0
                    && Float.compare(y1, c.y1) == 0 && Float.compare(x2, c.x2) == 0
                    && Float.compare(y2, c.y2) == 0;
        }
        @Override public int hashCode() {
            return Objects.hash(mode, preset, equation, x1, y1, x2, y2);
        }

        /** Small recursive-descent grammar: arithmetic, ^, t, pi, e and common math functions. */
        private static final class EquationParser {
            @FunctionalInterface private interface Node { double value(double t); }

            private final String source;
            private int at;

            EquationParser(String source) { this.source = source; }
            /**
             * After the expression, only trailing whitespace may remain; anything else fails with
             * the cursor position.
             */
            DoubleUnaryOperator parse() {
                Node result = add(); space();
                if (at != source.length()) fail();
                return result::value;
            }
            /**
             * Loops so that + and - group from the left: "t-1-1" is (t-1)-1.
             */
            private Node add() {
                Node left = multiply();
                while (true) {
                    space();
                    if (take('+')) { Node a = left, b = multiply(); left = t -> a.value(t) + b.value(t); }
                    else if (take('-')) { Node a = left, b = multiply(); left = t -> a.value(t) - b.value(t); }
                    else return left;
                }
            }
            /**
             * Same left grouping for * and /. Division by zero is not trapped here; equation()
             * rejects it when a sample becomes non-finite.
             */
            private Node multiply() {
                Node left = unary();
                while (true) {
                    space();
                    if (take('*')) { Node a = left, b = unary(); left = t -> a.value(t) * b.value(t); }
                    else if (take('/')) { Node a = left, b = unary(); left = t -> a.value(t) / b.value(t); }
                    else return left;
                }
            }
            /**
             * Signs recurse before the atom, and the exponent is parsed by unary again. So ^
             * groups from the right ("2^3^2" is 2^9), "-t^2" is -(t^2), and "t^-1" is accepted.
             */
            private Node unary() {
                space();
                if (take('+')) return unary();
                if (take('-')) { Node value = unary(); return t -> -value.value(t); }
                Node value = atom(); space();
                if (take('^')) { Node exponent = unary(); return t -> Math.pow(value.value(t), exponent.value(t)); }
                return value;
            }
            private Node atom() {
                space();
                if (take('(')) { Node value = add(); space(); if (!take(')')) fail(); return value; }
                // A leading digit or dot starts a number literal.
                if (at < source.length() && (Character.isDigit(source.charAt(at)) || source.charAt(at) == '.'))
                    return number();
                String name = identifier();
                // The names t, pi and e are values and take no parentheses. Any other name must be
                // followed by a parenthesized argument list.
                if (name.equals("t")) return t -> t;
                if (name.equals("pi")) return t -> Math.PI;
                if (name.equals("e")) return t -> Math.E;
                space();
                if (!take('(')) fail();
                Node a = add(); space();
                Node b = null;
                if (take(',')) { b = add(); space(); }
                if (!take(')')) fail();
                Node second = b;
                // min, max and pow need exactly two comma-separated arguments, and every other
                // function exactly one. A wrong count fails before the name is checked.
                boolean binary = name.equals("min") || name.equals("max") || name.equals("pow");
                if (binary != (second != null)) fail();
                return switch (name) {
                    case "sin" -> t -> Math.sin(a.value(t));
                    case "cos" -> t -> Math.cos(a.value(t));
                    case "tan" -> t -> Math.tan(a.value(t));
                    case "abs" -> t -> Math.abs(a.value(t));
                    case "sqrt" -> t -> Math.sqrt(a.value(t));
                    case "exp" -> t -> Math.exp(a.value(t));
                    case "log" -> t -> Math.log(a.value(t));
                    case "min" -> t -> Math.min(a.value(t), second.value(t));
                    case "max" -> t -> Math.max(a.value(t), second.value(t));
                    case "pow" -> t -> Math.pow(a.value(t), second.value(t));
                    default -> throw new IllegalArgumentException("Unknown curve function: " + name);
                };
            }
            /**
             * Consumes digits, dots, e/E and signs, but a sign only directly after e or E. So
             * "1e-3" is one literal (0.001), while "2-t" stops before the minus. Malformed runs
             * such as "1..2" are left to Double.parseDouble, and its failure is rethrown as
             * IllegalArgumentException.
             */
            private Node number() {
                int start = at;
                while (at < source.length() && (Character.isDigit(source.charAt(at))
                        || ".eE+-".indexOf(source.charAt(at)) >= 0)) {
                    char c = source.charAt(at);
                    if ((c == '+' || c == '-') && at > start
                            && source.charAt(at - 1) != 'e' && source.charAt(at - 1) != 'E') break;
                    at++;
                }
                try {
                    double value = Double.parseDouble(source.substring(start, at));
                    return t -> value;
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException("Invalid curve number", ex);
                }
            }
            /**
             * Reads letters only, so digits or underscores end a name; an empty name fails.
             */
            private String identifier() {
                space(); int start = at;
                while (at < source.length() && Character.isLetter(source.charAt(at))) at++;
                if (start == at) fail(); return source.substring(start, at);
            }
            private boolean take(char value) {
                if (at < source.length() && source.charAt(at) == value) { at++; return true; }
                return false;
            }
            private void space() { while (at < source.length() && Character.isWhitespace(source.charAt(at))) at++; }
            private void fail() { throw new IllegalArgumentException("Invalid curve equation near position " + at); }
        }
    }

    /**
     * INSTANCE events fire only during the first pass (loop 0); LOOP events fire again on every
     * pass.
     */
    public enum ExecutionPolicy { INSTANCE, LOOP }

    /** Timeline script event fired when playback crosses its tick. */
    public record ScriptEvent(UUID id, int tick, boolean enabled,
                              ExecutionPolicy policy, String label,
                              String language, List<String> scripts) {
        /**
         * Stores an unmodifiable copy of scripts; List.copyOf rejects a null list or null
         * elements.
         */
        public ScriptEvent { scripts = List.copyOf(scripts); }

        /**
         * Copy with the same id moved to a new tick. Clip.event uses the id to replace the old
         * entry.
         */
        public ScriptEvent at(int tick) {
            return new ScriptEvent(id, tick, enabled, policy, label, language, scripts);
        }
    }

    /**
     * An event crossed during update, paired with the loop pass it fired in.
     */
    public record Occurrence(ScriptEvent event, long loop) { }

    /**
     * channels is a bit mask over Pose channels; a key only affects the channels whose bits are
     * set.
     */
    public record Key(double tick, Pose pose, Interpolation interpolation, int channels,
                      boolean shortestRotation, Curve curve) {
        /**
         * With a null curve, the curve is built from interpolation, which then must not be null.
         * With a PRESET curve, interpolation is overwritten by the curve's preset, so the two
         * never disagree.
         */
        public Key {
            curve = curve == null ? Curve.preset(interpolation) : curve;
            if (curve.mode() == CurveMode.PRESET) interpolation = curve.preset();
            // A disabled channel is semantically at bind. Normalizing here keeps
            // supplied pose defaults from affecting indexing, evaluation or equality.
            if (channels != ALL_CHANNELS) {
                // Example: channels = 1 keeps only x from the given pose and resets all other
                // channels to BIND.
                float[] values = Pose.BIND.values();
                for (int i = 0; i < values.length; i++) {
                    if ((channels & (1 << i)) != 0) values[i] = pose.value(i);
                }
                pose = Pose.from(values);
            }
        }
        public Key(double tick, Pose pose, Interpolation interpolation, int channels,
                   boolean shortestRotation) {
            // Unlike the four-argument form below, the three-argument form sets shortestRotation
            // to false.
            this(tick, pose, interpolation, channels, shortestRotation,
                    Curve.preset(interpolation));
        }
        public Key(double tick, Pose pose, Interpolation interpolation) {
            this(tick, pose, interpolation, ALL_CHANNELS, false,
                    Curve.preset(interpolation));
        }
        public Key(double tick, Pose pose, Interpolation interpolation, int channels) {
            // Partial-channel keys default to shortest rotation, so x, y and z interpolate through
            // the nearer way around 360.
            this(tick, pose, interpolation, channels, true, Curve.preset(interpolation));
        }
        public boolean has(int channel) { return (channels & (1 << channel)) != 0; }
    }

    /**
     * Immutable clip. Every editing method returns a new Clip built through the full constructor,
     * which re-sorts and re-indexes the data.
     */
    public static final class Clip {
        private final String name;
        private final int duration;
        private final Map<String, List<Key>> tracks;
        private final boolean loop;
        private final boolean hold;
        private final float speed;
        private final List<ScriptEvent> events;
        private final List<PuppetBehaviors.Marker> markers;
        private final int projectileAnchor;
        private final int minAttackGap;
        private final int maxAttackGap;
        /**
         * Derived per-bone index: 17 lists, one per channel, each holding that bone's tick-sorted
         * keys that set the channel. It is rebuilt by the constructor and excluded from equals.
         */
        private final Map<String, List<List<Key>>> indexed = new LinkedHashMap<>();

        public Clip(String name, int duration, Map<String, List<Key>> tracks,
                    boolean loop, boolean hold) {
            this(name, duration, tracks, loop, hold, 1f);
        }

        public Clip(String name, int duration, Map<String, List<Key>> tracks,
                    boolean loop, boolean hold, float speed) {
            this(name, duration, tracks, loop, hold, speed, List.of());
        }

        public Clip(String name, int duration, Map<String, List<Key>> tracks,
                    boolean loop, boolean hold, float speed,
                    List<ScriptEvent> events) {
            this(name, duration, tracks, loop, hold, speed, events, List.of(), 0, 0, 20);
        }

        public Clip(String name, int duration, Map<String, List<Key>> tracks,
                    boolean loop, boolean hold, float speed,
                    List<ScriptEvent> events, List<PuppetBehaviors.Marker> markers,
                    int projectileAnchor, int minAttackGap, int maxAttackGap) {
            this.name = name; this.duration = duration; this.loop = loop; this.hold = hold;
            this.speed = speed;
            // Markers are kept sorted by order, and events by tick with the id text breaking ties,
            // so the firing order in Player.update is deterministic.
            this.markers = markers.stream()
                    .sorted(Comparator.comparingInt(PuppetBehaviors.Marker::order)).toList();
            this.projectileAnchor = projectileAnchor;
            this.minAttackGap = minAttackGap;
            this.maxAttackGap = maxAttackGap;
            this.events = events.stream()
                    .sorted(Comparator.comparingInt(ScriptEvent::tick)
                            .thenComparing(e -> e.id().toString())).toList();
            LinkedHashMap<String, List<Key>> copy = new LinkedHashMap<>();
            tracks.forEach((id, keys) -> {
                // The sort is stable, so keys sharing a tick keep their input order within the
                // track and within each channel list.
                List<Key> sorted = keys.stream().sorted(Comparator.comparingDouble(Key::tick)).toList();
                copy.put(id, sorted);
                ArrayList<List<Key>> channels = new ArrayList<>();
                for (int i = 0; i < 17; i++) {
                    int channel = i;
                    channels.add(sorted.stream().filter(k -> k.has(channel)).toList());
                }
                indexed.put(id, List.copyOf(channels));
            });
            this.tracks = Collections.unmodifiableMap(copy);
        }
        public String name() { return name; }
        public int duration() { return duration; }
        public Map<String, List<Key>> tracks() { return tracks; }
        public boolean loop() { return loop; }
        public boolean hold() { return hold; }
        public float speed() { return speed; }
        public List<ScriptEvent> events() { return events; }
        public List<PuppetBehaviors.Marker> markers() { return markers; }
        public int projectileAnchor() { return projectileAnchor; }
        public int minAttackGap() { return minAttackGap; }
        public int maxAttackGap() { return maxAttackGap; }
        /**
         * Replaces behaviour metadata only; tracks and events carry over.
         */
        public Clip behavior(List<PuppetBehaviors.Marker> markers,
                             int projectileAnchor, int minAttackGap,
                             int maxAttackGap) {
            return new Clip(name, duration, tracks, loop, hold, speed, events,
                    markers, projectileAnchor, minAttackGap, maxAttackGap);
        }
        public Clip events(List<ScriptEvent> events) {
            return new Clip(name, duration, tracks, loop, hold, speed, events,
                    markers, projectileAnchor, minAttackGap, maxAttackGap);
        }
        /**
         * Upsert by id: any event with the same id is dropped before the new one is added. The
         * constructor then re-sorts the list.
         */
        public Clip event(ScriptEvent event) {
            ArrayList<ScriptEvent> next = new ArrayList<>(events);
            next.removeIf(e -> e.id().equals(event.id()));
            next.add(event);
            return events(next);
        }
        public Clip removeEvent(UUID id) {
            return events(events.stream().filter(e -> !e.id().equals(id)).toList());
        }
        @Override public boolean equals(Object other) {
            return other instanceof Clip c && name.equals(c.name)
                    && duration == c.duration && tracks.equals(c.tracks)
                    && loop == c.loop && hold == c.hold && speed == c.speed
                    && events.equals(c.events) && markers.equals(c.markers)
                    && projectileAnchor == c.projectileAnchor
                    && minAttackGap == c.minAttackGap
                    && maxAttackGap == c.maxAttackGap;
        }
        @Override public int hashCode() {
            return Objects.hash(name, duration, tracks, loop, hold, speed,
                    events, markers, projectileAnchor, minAttackGap, maxAttackGap);
        }

        /** Single-bone convenience that keys the right arm track. */
        public Clip(String name, int duration, List<Key> keys,
                    boolean loop, boolean hold) {
            this(name, duration, Map.of("right_arm", keys), loop, hold);
        }
        public List<Key> keys() { return keys("right_arm"); }
        public List<Key> keys(String bone) { return tracks.getOrDefault(bone, List.of()); }
        /**
         * The channel must be 0..16, or List.get throws. An unknown bone gives an empty list.
         */
        public List<Key> keys(String bone, int channel) {
            List<List<Key>> found = indexed.get(bone);
            return found == null ? List.of() : found.get(channel);
        }

        public Clip key(Key key) { return key("right_arm", key); }
        /**
         * A key already at exactly the same tick gives up the channels the new key sets and is
         * dropped if none remain. The new key is appended after it and the stable sort keeps it
         * there. Duration grows to cover the key, so tick 31.2 on a 30-tick clip makes it 32.
         */
        public Clip key(String bone, Key key) {
            List<Key> copy = new ArrayList<>();
            for (Key old : keys(bone)) {
                int retained = old.tick == key.tick ? old.channels & ~key.channels : old.channels;
                if (retained != 0)
                    copy.add(new Key(old.tick, old.pose, old.interpolation, retained, old.shortestRotation, old.curve));
            }
            copy.add(key);
            copy.sort(Comparator.comparingDouble(Key::tick));
            LinkedHashMap<String, List<Key>> next = new LinkedHashMap<>(tracks);
            next.put(bone, copy);
            return new Clip(name, Math.max(duration, (int) Math.ceil(key.tick)),
                    next, loop, hold, speed, events, markers, projectileAnchor, minAttackGap, maxAttackGap);
        }

        public Clip remove(double tick) { return remove("right_arm", tick); }
        public Clip remove(String bone, double tick) {
            return remove(bone, tick, ALL_CHANNELS);
        }

        /** Remove the selected channels of one parameter keyframe. */
        public Clip remove(String bone, double tick, int channels) {
            ArrayList<Key> copy = new ArrayList<>();
            for (Key old : keys(bone)) {
                int retained = old.tick == tick ? old.channels & ~channels : old.channels;
                if (retained != 0)
                    copy.add(new Key(old.tick, old.pose, old.interpolation, retained,
                            old.shortestRotation, old.curve));
            }
            LinkedHashMap<String, List<Key>> next = new LinkedHashMap<>(tracks);
            if (copy.isEmpty()) next.remove(bone); else next.put(bone, copy);
            return new Clip(name, duration, next, loop, hold, speed, events,
                    markers, projectileAnchor, minAttackGap, maxAttackGap);
        }

        public Pose evaluate(double tick) { return evaluate("right_arm", tick); }
        /**
         * Each channel is resolved from only the keys that set it, so different channels can
         * change at different ticks. A channel with no keys stays at BIND.
         */
        public Pose evaluate(String bone, double tick) {
            if (!indexed.containsKey(bone)) return Pose.BIND;
            float[] values = Pose.BIND.values();
            for (int c = 0; c < values.length; c++) {
                List<Key> keys = keys(bone, c); if (keys.isEmpty()) continue;
                int low = 0, high = keys.size() - 1;
                // At or before the first key, that key's value holds.
                if (tick <= keys.get(0).tick) { values[c] = keys.get(0).pose.value(c); continue; }
                // Binary search ends with high at the last key whose tick <= tick and low = high +
                // 1. high is at least 0 because the first-key case already returned.
                while (low <= high) {
                    int middle = (low + high) >>> 1;
                    if (keys.get(middle).tick <= tick) low = middle + 1; else high = middle - 1;
                }
                Key previous = keys.get(high);
                float a = previous.pose.value(c);
                // After the last key, or exactly on a key, the value holds without interpolating.
                if (low == keys.size() || previous.tick == tick) { values[c] = a; continue; }
                Key next = keys.get(low);
                // The previous key's curve shapes the segment. Example: keys at 8 and 14 with tick
                // 11 give raw progress 3 / 6 = 0.5 before the curve is applied.
                float t = previous.curve.apply((float) ((tick - previous.tick)
                        / (next.tick - previous.tick)));
                float delta = next.pose.value(c) - a;
                // Wraps the change into [-180, 180). From 350 to 10 the raw delta is -340; (-340 %
                // 360 + 540) % 360 - 180 = 20, so the value moves +20 instead.
                if (c < 3 && previous.shortestRotation) delta = ((delta % 360 + 540) % 360) - 180;
                values[c] = a + delta * t;
            }
            return Pose.from(values);
        }
    }

    /** Default right-arm example clip. */
    public static Clip example() {
        // A non-looping 30-tick clip held on its last pose that swings channels 0 and 9 and
        // returns to bind. Its keys use the three-argument form, so shortestRotation is off and
        // channel 0 travels the full 145 from -100 to 45.
        return new Clip("Right arm", 30, List.of(
                new Key(0, Pose.BIND, Interpolation.EASE_IN_OUT),
                new Key(8, Pose.BIND.with(0, -100).with(9, 105), Interpolation.EASE_IN),
                new Key(14, Pose.BIND.with(0, 45).with(9, 25), Interpolation.EASE_OUT),
                new Key(30, Pose.BIND, Interpolation.LINEAR)), false, true);
    }

    /**
     * Mutable playback head. time is the position within the current loop pass, loopIndex counts
     * completed passes, and anchor is the timestamp up to which time has been advanced. update,
     * play and pause take timestamps from the same clock.
     */
    public static final class Player {
        public double time; public boolean playing; public boolean stopped = true;
        public long anchor; public UUID instance = UUID.randomUUID();
        public long loopIndex;
        /**
         * Set when a new instance begins. It lets the next update also fire events that sit
         * exactly at the starting position, which the half-open crossing window would otherwise
         * skip.
         */
        private boolean started;

        /** A stopped or completed one-shot starts a new playback instance. */
        public void play(long now) {
            // Resuming after a pause keeps the instance id and loop count. Only a stopped or
            // finished head gets a fresh instance. Setting anchor to now ensures paused time is
            // never counted.
            if (!playing && (stopped || finished)) {
                instance = UUID.randomUUID();
                loopIndex = 0;
                started = true;
            }
            playing = true; stopped = false; finished = false; anchor = now;
        }
        public boolean finished;
        public float rate = 1f;
        /**
         * Advances to now before pausing, so elapsed play time is kept. Any occurrences crossed in
         * that step are not returned to the caller.
         */
        public void pause(long now, Clip clip) { update(now, clip); playing = false; }

        public void stop() {
            time = 0; playing = false; stopped = true; finished = false;
            started = false; instance = UUID.randomUUID(); loopIndex = 0;
        }

        /** Advances time, wrapping loops, and returns the script events crossed. */
        public List<Occurrence> update(long now, Clip clip) {
            if (!playing) return List.of();
            double absoluteStart = loopIndex * (double) clip.duration + time;
            double absoluteEnd = absoluteStart
                    + Math.max(0, now - anchor) * clip.speed * rate;
            // A one-shot clip never looks past its end, and loopIndex stays 0 because it only
            // grows when looping.
            if (!clip.loop) absoluteEnd = Math.min(absoluteEnd, clip.duration);
            ArrayList<Occurrence> crossed = new ArrayList<>();
            if (!clip.events.isEmpty()) {
                // Passes from the current one up to the pass containing absoluteEnd are scanned,
                // so a large step can fire LOOP events several times, once per pass.
                long lastLoop = clip.loop ? (long) (absoluteEnd / clip.duration) : 0;
                for (long loop = loopIndex; loop <= lastLoop; loop++) {
                    for (ScriptEvent event : clip.events) {
                        double eventTime = loop * (double) clip.duration + event.tick;
                        if (!event.enabled || (event.policy != ExecutionPolicy.LOOP && loop != 0)
                                || eventTime > absoluteEnd
                                || (eventTime <= absoluteStart && !(started && eventTime == absoluteStart)))
                            continue;
                        crossed.add(new Occurrence(event, loop));
                    }
                }
            }
            started = false;
            // Uses the same elapsed amount as absoluteEnd. Events are gathered first because
            // absoluteStart depends on the old time.
            time += Math.max(0, now - anchor) * clip.speed * rate; anchor = now;
            if (time >= clip.duration) {
                if (clip.loop) { loopIndex += (long) (time / clip.duration); time %= clip.duration; }
                else { time = clip.duration; playing = false; stopped = !clip.hold; finished = true; }
            }
            return crossed;
        }

        public Pose pose(double partial, Clip clip) { return pose(partial, clip, "right_arm"); }
        public Pose pose(double partial, Clip clip, String bone) {
            // Stopped heads, including one-shots that finished without hold, show the bind pose.
            if (stopped) return Pose.BIND;
            return clip.evaluate(bone, sampleTime(partial, clip));
        }

        /**
         * While playing, partial extends time by a fraction of the next step to smooth between
         * updates. Looping wraps, so with duration 30, time 29.5 and partial 0.8 at unit speed and
         * rate, the sample is 0.3. One-shots clamp at the duration.
         */
        public double sampleTime(double partial, Clip clip) {
            double sampled = time + (playing ? partial * clip.speed * rate : 0);
            return clip.loop ? sampled % clip.duration : Math.min(sampled, clip.duration);
        }
    }

    /**
     * Holds nested types and static factories only, so no instances are made.
     */
    private PuppetAnimation() { }
}
