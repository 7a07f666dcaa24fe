package app.widget.draw;

/**
 * What {@link GaugeRenderer#drawFittedText} learnt about a text block: its size relative to
 * the text size, and the largest text size per pixel of box width and height seen since the
 * last {@link #reset()}, so that a changing text keeps one size.
 */
public final class TextFitState {
    /** Width of the widest line divided by the text size. */
    public float widthRatio;
    /** Height of all lines divided by the text size. */
    public float heightRatio;
    /** Smallest text size per pixel of box width seen so far. */
    public float widthScaleLimit = Float.MAX_VALUE;
    /** Smallest text size per pixel of box height seen so far. */
    public float heightScaleLimit = Float.MAX_VALUE;
    /** Largest text size in pixels; 0 for no limit. */
    public float maxTextSize;

    /** Forgets the sizes seen so far: the next text is fitted afresh. */
    public final void reset() {
        // maxTextSize is left as it is: it is a limit, not a measured size. MAX_VALUE means
        // nothing has been seen yet, so the next fit sets both limits.
        widthScaleLimit = Float.MAX_VALUE;
        heightScaleLimit = Float.MAX_VALUE;
        widthRatio = 0;
        heightRatio = 0;
    }
}
