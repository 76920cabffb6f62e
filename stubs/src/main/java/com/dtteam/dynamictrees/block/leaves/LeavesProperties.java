// Stand-in for Dynamic Trees' LeavesProperties: which family a kind of dynamic leaves belongs to.
package com.dtteam.dynamictrees.block.leaves;

import com.dtteam.dynamictrees.tree.family.Family;

public class LeavesProperties {
    private final Family family;

    public LeavesProperties(Family family) {
        this.family = family;
    }

    public Family getFamily() { return family; }
}
