package top.quabetia.faction;

/**
 * Standing rules: relation to the neutral and friendly thresholds, and the bar scale around them.
 */
public record FactionStanding(double min, double max) {
    /**
     * If friendly is at or below neutral, 0 is never returned.
     */
    public static int relation(int points, int neutral, int friendly) {
        return points < neutral ? -1 : points < friendly ? 0 : 1;
    }

    public static FactionStanding scale(int neutral, int friendly) {
        double low = Math.min(neutral, friendly);
        double high = Math.max(neutral, friendly);
        // Margin is at least 0.5, so max always exceeds min and fraction never divides by zero.
        // Example: 20 and 30 give 0 to 35.
        double margin = Math.max(1.0, high - low) / 2.0;
        // The lower bound never rises above zero.
        return new FactionStanding(Math.min(0.0, low - margin), high + margin);
    }

    public double fraction(int points) {
        return Math.max(0.0, Math.min(1.0, (points - min) / (max - min)));
    }
}
