/*
 * Process-wide counter created lazily by getInstance. MainActivity increments it on each tap and
 * GrowthEffect decrements it when an effect's views are removed; refresh writes the count only
 * once a label is set.
 */
package com.zaltanex.games.happybaby;

import android.widget.TextView;

/**
 * Counts growth effects that have been started and not yet removed.
 */
public class ScoreCounter {
    private int count = 0;
    private TextView label;
    private static ScoreCounter instance;
    private ScoreCounter () {

    }

    public static ScoreCounter getInstance() {
        if ( instance == null ) {
            instance = new ScoreCounter();
        }

        return instance;
    }

    public void reset() {
        count = 0;
    }

    public void increment() {
        count++;
    }

    public void decrement() {
        count--;
    }

    public void refresh() {
        if ( label != null ) {
            label.setText(String.valueOf(count));
        }
    }
}
