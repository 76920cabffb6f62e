// Stand-in for Dynamic Trees' ModelConnections: the radius of the branch joined on each side, for the branch models.
package com.dtteam.dynamictrees.model.modeldata;

import net.neoforged.neoforge.client.model.data.ModelProperty;

public class ModelConnections {
    public static final ModelProperty<ModelConnections> CONNECTIONS_PROPERTY = new ModelProperty<>();

    private final int[] radii;

    /** radii indexed by Direction.get3DDataValue(), 0 where nothing is joined. */
    public ModelConnections(int[] radii) {
        this.radii = radii;
    }

    public int[] getAllRadii() { return radii; }
}
