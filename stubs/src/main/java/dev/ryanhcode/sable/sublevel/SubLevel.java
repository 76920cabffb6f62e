// Stand-in for Sable's SubLevel: a piece of the level living in its own plot.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.SubLevelPlot;

public abstract class SubLevel {
    private final SubLevelPlot plot;

    protected SubLevel(SubLevelPlot plot) {
        this.plot = plot;
    }

    public SubLevelPlot getPlot() { return plot; }
}
