package dev.sylatro.fell;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.block.branch.BasicBranchBlock;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.tree.family.Family;
import com.dtteam.dynamictrees.tree.species.Species;

import dev.sylatro.DTPConfig;
import dev.sylatro.SylaTro;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Vector3d;

/**
 * Gives the ground a little natural litter in the shape of fallen branches: a few ordinary
 * broken branches, with the odd small branch or stick leaning off them, lying where they would.
 */
public final class FallenBranches {

    /** Block update flags for quietly placing and clearing the branch blocks. */
    private static final int SILENT = 20;

    /** Chunks waiting to be surveyed for trees. */
    private static final Queue<Pending> PENDING = new ConcurrentLinkedQueue<>();

    /**
     * At most one chunk is surveyed and at most two branches are laid per tick.
     */
    private static final int PER_TICK = 1;
    private static final int BUILDS_PER_TICK = 2;

    /** Hard cap on queued chunks: a flood of new chunks must not grow the queue without bound. */
    private static final int MAX_QUEUED = 512;

    /* ---- what gets planted -------------------------------------------------------------------*/

    /** No more than this many branches (or sticks) lie in any single chunk, however big the
     *  numbers in the config. */
    private static final int MAX_PER_CHUNK = 24;

    /** Trees wider than this count as "big" and use the big-tree branch rate. */
    private static final int BIG_TREE_RADIUS = 8;

    /** Shorter runs than this count as a sapling, not a fully grown tree, and get no
     *  branches of their own. */
    private static final int MIN_TRUNK = 3;

    /** Sideways distance range from the trunk, in blocks. */
    private static final int NEAR = 2;
    /**
     * The reach is drawn from [NEAR, FAR) and rounded on each axis, so the stump lands roughly 2
     * to 6 blocks out.
     */
    private static final int FAR = 6;

    /** Lifted one block above the ground. */
    private static final int DROP_HEIGHT = 1;

    /** Chance per length step of bending, and of a twig sticking off the side. */
    private static final float KINK_CHANCE = 0.28f;
    private static final float TWIG_CHANCE = 0.55f;

    /** Queued branch-layings: each job lays exactly one branch. */
    private static final Queue<Job> JOBS = new ConcurrentLinkedQueue<>();

    /** Chunk distance from a player within which a pending chunk gets surveyed. */
    private static final int BUILD_RANGE = 6;
    /** How many pending chunks one tick may look at while searching for one near a player. */
    private static final int SCAN_LOOKAHEAD = 32;

    /**
     * The level travels with the chunk, so one queue can serve several dimensions.
     */
    private record Pending(ServerLevel level, ChunkPos pos) {}

    /** One intended branch-laying: where, and around which specific tree (species/radius come
     *  from that tree, not the chunk average). */
    private record Job(ServerLevel level, ChunkPos chunk, Tree tree) {}

    /** A standing tree found by scanning: its foot (the lowest branch block of the trunk), its
     *  radius there and its family. */
    private record Tree(BlockPos foot, int radius, Family family) {}

    /** Queues a newly generated chunk for surveying. */
    public static void onNewChunk(ServerLevel level, ChunkPos pos) {
        if (!DTPConfig.ENABLED.get() || !DTPConfig.GENERATE_FALLEN_BRANCHES.get())
            return;

        // Chunks that arrive while the queue is full are dropped and never surveyed.
        if (PENDING.size() < MAX_QUEUED)
            PENDING.add(new Pending(level, pos));
    }

    public static void tick() {
        /* The worker: lay only a bounded number of branches per tick, since each one costs block
         * placement, assembly and a physics body. */
        for (int built = 0; built < BUILDS_PER_TICK; built++) {
            Job job = JOBS.poll();
            if (job == null)
                break;

            // A failure is logged per job, so one bad branch does not stall the rest of the queue.
            try {
                // The chunk may have unloaded since the job was queued; the job is then consumed
                // without laying anything.
                if (job.level().hasChunk(job.chunk().x, job.chunk().z))
                    place(job.level(), job.chunk(), job.tree(), job.level().getRandom());
            } catch (Throwable throwable) {
                SylaTro.LOGGER.error("[Dynamic Tree Physics] failed to lay a fallen branch near {}.",
                        job.tree().foot(), throwable);
            }
        }

        /* Survey new chunks only once the queued branches are laid. Chunks not near a player go
         * back to the queue, or are dropped once it is full or they have unloaded. */
        if (!JOBS.isEmpty())
            return;

        int surveyed = 0;
        // The lookahead bounds the work when every pending chunk is far from players: at most 32
        // polls per tick. Skipped chunks go to the tail, so the queue rotates.
        for (int considered = 0; considered < SCAN_LOOKAHEAD && surveyed < PER_TICK; considered++) {
            Pending pending = PENDING.poll();
            if (pending == null)
                return;

            ChunkPos pos = pending.pos();
            if (!nearAPlayer(pending.level(), pos)) {
                // The queue may have filled again from new chunks since the poll; the chunk is
                // then lost. So is one that has unloaded, or chunks left behind would fill the queue.
                if (PENDING.size() < MAX_QUEUED && pending.level().hasChunk(pos.x, pos.z))
                    PENDING.add(pending);

                continue;
            }

            surveyed++;
            try {
                populate(pending.level(), pos);
            } catch (Throwable throwable) {
                SylaTro.LOGGER.error("[Dynamic Tree Physics] failed to survey {} for fallen branches.", pos, throwable);
            }
        }
    }

    /** Cheap chunk-distance check across this level's players. */
    private static boolean nearAPlayer(ServerLevel level, ChunkPos pos) {
        for (ServerPlayer player : level.players()) {
            ChunkPos playerChunk = player.chunkPosition();
            // This tests a square 13 chunks across centred on the player, not a circle.
            if (Math.abs(playerChunk.x - pos.x) <= BUILD_RANGE && Math.abs(playerChunk.z - pos.z) <= BUILD_RANGE)
                return true;
        }

        return false;
    }

    /** Drops all queued work. */
    public static void forgetAll() {
        PENDING.clear();
        JOBS.clear();
    }

    /** Survey one chunk for standing trees: decides WHETHER and HOW MANY branches are wanted
     *  here, then queues one {@link Job} per branch. The actual placing happens in the worker
     *  ticks. */
    private static void populate(ServerLevel level, ChunkPos chunk) {
        // Both checks are repeated because the config or the chunk may have changed since queuing.
        if (!DTPConfig.GENERATE_FALLEN_BRANCHES.get() || !level.hasChunk(chunk.x, chunk.z))
            return;

        double bigRate = DTPConfig.BRANCHES_PER_BIG_TREE.get();
        double smallRate = DTPConfig.BRANCHES_PER_SMALL_TREE.get();
        if (bigRate <= 0 && smallRate <= 0)
            return;

        RandomSource random = level.getRandom();
        int queued = 0;

        for (Tree tree : treesIn(level, chunk)) {
            double rate = tree.radius() > BIG_TREE_RADIUS ? bigRate : smallRate;
            // A fractional rate becomes a random count: 1.3 gives one branch, plus a second 30% of
            // the time. Zero or negative rates give none.
            int base = (int) rate;
            int count = base + (random.nextDouble() < rate - base ? 1 : 0);
            // The cap counts across all trees in the chunk, so trees surveyed later may get
            // nothing.
            for (int i = 0; i < count && queued < MAX_PER_CHUNK; i++, queued++)
                JOBS.add(new Job(level, chunk, tree));
        }
    }

    /** Every tree standing in the chunk: a straight run of at least {@link #MIN_TRUNK} branch
     *  blocks below the surface, resting on a block that is neither air nor a trunk shell. Its
     *  FOOT is the lowest branch block of that run. */
    private static List<Tree> treesIn(ServerLevel level, ChunkPos chunk) {
        List<Tree> trees = new ArrayList<>();
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();

        for (int dx = 0; dx < 16; dx++)
            for (int dz = 0; dz < 16; dz++) {
                int x = chunk.getMinBlockX() + dx;
                int z = chunk.getMinBlockZ() + dz;

                /* Standing on the surface branch, walk down the run to its bottom: the foot. */
                scratch.set(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
                if (!(level.getBlockState(scratch).getBlock() instanceof BranchBlock))
                    continue;

                int run = 0;
                BlockState below = level.getBlockState(scratch);
                // Stops at the first non-branch block or at the bottom of the world. run counts
                // every branch block passed.
                while (below.getBlock() instanceof BranchBlock && scratch.getY() > level.getMinBuildHeight()) {
                    run++;
                    scratch.move(Direction.DOWN);
                    below = level.getBlockState(scratch);
                }

                // A run resting on air or on a trunk shell is not counted as a standing tree.
                if (run < MIN_TRUNK || below.isAir() || below.getBlock() instanceof TrunkShellBlock)
                    continue;

                // scratch sits on the block under the run, so the block above it is the lowest
                // branch.
                BlockPos foot = scratch.above().immutable();
                BlockState footState = level.getBlockState(foot);
                if (!(footState.getBlock() instanceof BranchBlock branch))
                    continue;

                trees.add(new Tree(foot, branch.getRadius(footState), branch.getFamily()));
            }

        return trees;
    }

    /** Lays one branch near its tree; {@code chunk} is only there to keep every block strictly inside. */
    private static boolean place(ServerLevel level, ChunkPos chunk, Tree tree, RandomSource random) {
        // Only families whose branch is a BasicBranchBlock can be laid, because getStateForRadius
        // is needed.
        if (!(tree.family().getBranch().orElse(null) instanceof BasicBranchBlock branch))
            return false;

        /* Thickness is capped at the family's maximum branch radius. */
        Map<BlockPos, Integer> shape = layOut(level, chunk, tree, random, branch.getMaxRadius());
        // Empty or single-block layouts are rejected.
        if (shape.size() < 2)
            return false;

        /* Placing and assembling the branch blocks must not trigger Dynamic Trees' destroy
         * handling. */
        DynamicTrees.DestroyMode previous = BranchBlock.destroyMode;
        // destroyMode is shared static state. The finally block restores the previous value even
        // if placing or assembly throws.
        BranchBlock.destroyMode = DynamicTrees.DestroyMode.IGNORE;
        ServerSubLevel subLevel;
        try {
            for (Map.Entry<BlockPos, Integer> entry : shape.entrySet()) {
                BlockState state = branch.getStateForRadius(entry.getValue());
                if (state != null)
                    level.setBlock(entry.getKey(), state, SILENT);
            }

            // With the map's insertion order this is the butt of the branch.
            BlockPos origin = shape.keySet().iterator().next();
            subLevel = SubLevelAssemblyHelper.assembleBlocks(level, origin, shape.keySet(),
                    new BoundingBox3i(origin, origin));

            // Every placed block is cleared again, so a failed assembly leaves no loose branch in
            // the world.
            if (subLevel == null) {
                /* Assembly failed: nothing is left lying around in the world. */
                for (BlockPos pos : shape.keySet())
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), SILENT);

                return false;
            }
        } finally {
            BranchBlock.destroyMode = previous;
        }

        Species species = tree.family().getCommonSpecies();
        SubLevelSpecies.set(subLevel, species);

        /* Fallen branches never shed blocks. */
        SubLevelUserData.setNeverSheds(subLevel);
        subLevel.setName(species.getRegistryName() + " fallen branch");

        /* A small random spin so it settles naturally. */
        SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(level);
        RigidBodyHandle handle = physics == null ? null : physics.getPhysicsHandle(subLevel);
        if (handle != null) {
            // There is no linear push. Each angular component is in [-0.5, 0.5).
            handle.addLinearAndAngularVelocity(new Vector3d(0, 0, 0),
                    new Vector3d(random.nextDouble() - 0.5, random.nextDouble() - 0.5, random.nextDouble() - 0.5));
        }

        FallenTrees.track(subLevel);
        return true;
    }

    /** Lay out an intended branch in world space: a lying axis along one horizontal direction from
     *  a stump away from the trunk, with a little kink now and then and perhaps a sub-branch
     *  sticking off the side. Pure geometry — nothing in the world is touched. The map is ordered
     *  origin-first (butt first), for the radius tapering. */
    private static Map<BlockPos, Integer> layOut(ServerLevel level, ChunkPos chunk, Tree tree,
                                                 RandomSource random, int maxRadius) {
        /* A stump some distance from the trunk, on the ground. */
        double angle = random.nextDouble() * Math.PI * 2;
        double reach = NEAR + random.nextDouble() * (FAR - NEAR);
        int sx = tree.foot().getX() + (int) Math.round(Math.cos(angle) * reach);
        int sz = tree.foot().getZ() + (int) Math.round(Math.sin(angle) * reach);

        // Jobs whose stump falls outside the surveyed chunk are consumed without placing anything.
        if (!new ChunkPos(new BlockPos(sx, 0, sz)).equals(chunk))
            return Map.of();

        // This is the first free position above the surface, so stump.below() is the ground.
        BlockPos stump = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(sx, 0, sz));
        BlockState ground = level.getBlockState(stump.below());
        // The ground must be solid, dry, and not part of a tree.
        if (ground.isAir() || !ground.getFluidState().isEmpty() || ground.getBlock() instanceof BranchBlock
                || ground.getBlock() instanceof TrunkShellBlock || ground.getBlock() instanceof DynamicLeavesBlock
                || !ground.isSolidRender(level, stump.below()))
            return Map.of();

        // Length is 2 to the configured maximum: max 5 gives 2 + nextInt(4), so 2..5. Math.max
        // keeps the nextInt bound positive; a maximum of 2 or less always gives 2.
        int length = NEAR + random.nextInt(Math.max(1, DTPConfig.FALLEN_BRANCH_MAX_LENGTH.get() - 1));
        // Girth is 1 to 3, plus 1 for big trees, capped at maxRadius.
        int girth = Math.min(maxRadius, 1 + (tree.radius() > BIG_TREE_RADIUS ? 1 : 0) + random.nextInt(3));

        Map<BlockPos, Integer> shape = new LinkedHashMap<>();
        Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // The branch starts hovering one block up and settles under physics.
        BlockPos cursor = stump.above(DROP_HEIGHT);
        for (int i = 0; i < length; i++) {
            // The first obstruction ends the branch early, so it can be shorter than length. Three
            // turns the same way can lead back onto the path; containsKey stops that.
            if (!free(level, chunk, cursor) || shape.containsKey(cursor))
                break;

            /* Tapering toward the tip of the lying log. */
            int taper = Math.max(1, girth - (girth - 1) * i / Math.max(1, length - 1));
            shape.put(cursor, taper);

            // Kinks happen only from the second block on, so the first step always follows the
            // starting direction.
            if (i > 0 && random.nextFloat() < KINK_CHANCE)
                direction = random.nextBoolean() ? direction.getClockWise() : direction.getCounterClockWise();

            cursor = cursor.relative(direction);
        }

        /* The odd small branch, pricking off the side of the log (radius 1, the minimum). */
        if (shape.size() >= 3 && random.nextFloat() < TWIG_CHANCE) {
            // The twig grows from an interior block only, never the butt or the tip: for size 5
            // the skip is 1..3.
            BlockPos from = shape.keySet().stream().skip(1 + random.nextInt(shape.size() - 2)).findFirst().orElse(null);
            // The side is taken relative to the last heading, not the heading of the chosen block.
            Direction side = random.nextBoolean() ? direction.getClockWise() : direction.getCounterClockWise();
            // The bound is redrawn each pass, so a twig is one block, or two blocks half the time.
            for (int i = 1; i <= 1 + random.nextInt(2) && from != null; i++) {
                BlockPos twig = from.relative(side, i);
                if (!free(level, chunk, twig) || shape.containsKey(twig))
                    break;

                shape.put(twig, 1);
            }
        }

        return shape;
    }

    /**
     * Both the spot and the block above must be air, and inside the chunk.
     */
    private static boolean free(ServerLevel level, ChunkPos chunk, BlockPos pos) {
        return new ChunkPos(pos).equals(chunk) && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }

    private FallenBranches() {}
}
