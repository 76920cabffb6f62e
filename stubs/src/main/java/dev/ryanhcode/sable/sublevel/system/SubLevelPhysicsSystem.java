// Stand-in for Sable's physics system: bodies for sub-levels with mass, stepped each server tick.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.physics.callback.FragileBlockCallback;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class SubLevelPhysicsSystem {
    private static final Map<ServerLevel, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();
    /** Each step keeps this share of the velocities, so a body left alone comes to rest. */
    private static final double DAMPING = 0.8;

    private static SubLevelPhysicsSystem stepping;

    private final ServerLevel level;
    private final List<Contact> contacts = new ArrayList<>();

    private record Contact(BlockPos pos, @Nullable BlockPos other, double speed) {}

    private SubLevelPhysicsSystem(ServerLevel level) {
        this.level = level;
    }

    public static synchronized SubLevelPhysicsSystem get(ServerLevel level) {
        return SYSTEMS.computeIfAbsent(level, SubLevelPhysicsSystem::new);
    }

    /** The system in the middle of a step, or null outside one. */
    @Nullable
    public static SubLevelPhysicsSystem getCurrentlySteppingSystem() { return stepping; }

    public ServerLevel getLevel() { return level; }

    /** The body of a live sub-level that still has mass; null otherwise. */
    @Nullable
    public RigidBodyHandle getPhysicsHandle(ServerSubLevel subLevel) {
        RigidBodyHandle handle = new RigidBodyHandle(subLevel);
        return handle.isValid() ? handle : null;
    }

    /** Host: the next step finds block pos of a sub-level touching other (null: no block) at this speed. */
    public void reportContact(BlockPos pos, @Nullable BlockPos other, double speed) {
        contacts.add(new Contact(pos, other, speed));
    }

    /** One physics step: contacts are reported to the fragile-block callback, then velocities decay. */
    public void step() {
        stepping = this;
        try {
            FragileBlockCallback callback = new FragileBlockCallback();
            for (Contact c : contacts) callback.sable$onCollision(c.pos(), c.other(), new Vector3d(
                    c.pos().getX() + 0.5, c.pos().getY() + 0.5, c.pos().getZ() + 0.5), c.speed());
            contacts.clear();
        } finally {
            stepping = null;
        }
        for (ServerSubLevel sub : SubLevelHoldingChunkMap.get(level).getLoaded()) {
            if (getPhysicsHandle(sub) == null) continue;
            sub.latestLinearVelocity.mul(DAMPING);
            sub.latestAngularVelocity.mul(DAMPING);
        }
    }
}
