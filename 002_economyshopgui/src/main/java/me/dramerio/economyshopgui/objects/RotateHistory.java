/*
 * Collects the item names used over several rotations and forgets them all once a set number of
 * rotations has passed.
 */
package me.dramerio.economyshopgui.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RotateHistory {

    private final int rotations;
    private final AtomicInteger currentRotation = new AtomicInteger(0);
    private final ArrayList<String> history = new ArrayList<>();

    public RotateHistory(int rotations) {
        this.rotations = rotations;
    }

    public ArrayList<String> getHistory() {
        return this.history;
    }

    public int getCurrentRotation() {
        return this.currentRotation.get();
    }

    public void rotate(List<String> items) {
        this.history.addAll(items);
        // With rotations 3, the third call resets the counter to 0 and clears the history,
        // including the items just added; a value of 0 or below never matches, so nothing is ever
        // cleared.
        if(this.currentRotation.incrementAndGet() == this.rotations) {
            this.currentRotation.set(0);
            this.history.clear();
        }
    }
}
