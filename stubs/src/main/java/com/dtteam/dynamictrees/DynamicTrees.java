// Stand-in for Dynamic Trees' main class: only its DestroyMode, which says how a removed branch treats the rest of its tree.
package com.dtteam.dynamictrees;

public final class DynamicTrees {
    /** IGNORE: nothing more happens; SLOPPY: what hung on the branch breaks; HARVEST: a felling is removing it. */
    public enum DestroyMode { IGNORE, SLOPPY, HARVEST }

    private DynamicTrees() {}
}
