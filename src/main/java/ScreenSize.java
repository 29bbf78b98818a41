/** The screen size LayoutMetrics computes its rectangles from. */
final class ScreenSize {
    static int width;
    static int height;
}
