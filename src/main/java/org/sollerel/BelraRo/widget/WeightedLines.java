package org.sollerel.BelraRo.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;

/**
 * The text of a {@link WeightedTextWidget}: lines that share the widget's height by weight
 * (a line of weight 2 gets twice the height of a line of weight 1), each fitted on its own.
 */
public final class WeightedLines {
    /** Sum of the weights. */
    public final int totalWeight;
    /** Weight of each line. */
    public final List<Integer> weights;
    /** Text size state of each line, kept while the lines stay the same. */
    public final List<TextFitState> fitStates;
    /** The lines shown. */
    public List<String> lines = Collections.emptyList();
    /** Colour of the lines. */
    public ColorKind color = ColorKind.NORMAL;

    /**
     * The list is kept as given, but totalWeight is summed once here, so a later change to the
     * list does not update it. A null weight throws when it is unboxed.
     */
    public WeightedLines(List<Integer> weights) {
        this.weights = weights;
        int total = 0;
        ArrayList<TextFitState> states = new ArrayList<>(weights.size());
        for (Integer w : weights) {
            total += w;
            // One fit state per line, in the order of the weights.
            states.add(new TextFitState());
        }
        this.totalWeight = total;
        this.fitStates = states;
    }

    /** Forgets the text sizes: the next lines are fitted afresh (for a new text). */
    public void resetFit() {
        for (TextFitState s : fitStates) {
            s.reset();
        }
    }
}
