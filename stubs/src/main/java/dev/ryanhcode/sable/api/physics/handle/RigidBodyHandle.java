// Stand-in for Sable's RigidBodyHandle: the physics body of a sub-level.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3dc;

public class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    public RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    /** A body is valid while its sub-level is live and has mass. */
    public boolean isValid() {
        return !subLevel.isRemoved() && subLevel.getMassTracker().getMass() > 0;
    }

    public void addLinearAndAngularVelocity(Vector3dc linear, Vector3dc angular) {
        subLevel.latestLinearVelocity.add(linear);
        subLevel.latestAngularVelocity.add(angular);
    }
}
