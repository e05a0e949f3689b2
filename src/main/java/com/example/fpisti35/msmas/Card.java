package com.example.fpisti35.msmas;

import android.widget.Button;

/**
 * One card of the memory game: its button and its column (x) and row (y) in the grid.
 */
public class Card {

    public int x;
    public int y;
    public Button button;

    public Card(Button button, int x, int y) {
        this.x = x;
        this.y = y;
        this.button = button;
    }
}
