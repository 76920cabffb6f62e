// Stand-in for Sable's MassData: the mass of a sub-level's blocks.
package dev.ryanhcode.sable.api.physics.mass;

public class MassData {
    private final double mass;

    public MassData(double mass) {
        this.mass = mass;
    }

    public double getMass() { return mass; }

    /** Never invalid here: the mass is counted afresh from the blocks. */
    public boolean isInvalid() { return false; }
}
