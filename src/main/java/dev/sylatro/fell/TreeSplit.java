package dev.sylatro.fell;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.tree.family.Family;
import com.dtteam.dynamictrees.utility.CoordUtils;
import com.farcr.treephysics.api.util.TreeUtil;

import dev.sylatro.DTPConfig;
import dev.sylatro.SylaTro;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fell-tree decomposition. When a cut leaves a tree's network disconnected inside a sub-level body, this
 * walks the resulting components and separates them out into their own sub-level bodies via
 * {@link SubLevelAssemblyHelper#assembleBlocks} so each piece falls independently.
 */
public final class TreeSplit {
    /**
     * Upper bound on how many pieces one cut is allowed to leave in a sub-level body; beyond it the tree
     * is left whole.
     */
    private static final int MAX_PIECES = 32;

    /**
     * True iff {@code state} is a branch with more than one connected branch neighbour, so that removing
     * {@code pos} could sever the tree.
     */
    public static boolean couldDisconnect(final ServerLevel level, final BlockPos pos, final BlockState state) {
        if (!(state.getBlock() instanceof final BranchBlock branch)) {
            return false;
        }
        // Radii are indexed by Direction.get3DDataValue(); a direction counts only with a positive
        // radius and a branch actually present next door.
        final int[] radii = branch.getConnectionData(level, pos, state).getAllRadii();
        int connections = 0;
        for (final Direction dir : Direction.values()) {
            if (radii[dir.get3DDataValue()] > 0
                    && level.getBlockState(pos.relative(dir)).getBlock() instanceof BranchBlock) {
                connections++;
            }
        }
        // A branch joined on one side or none is a tip, and removing it leaves the rest connected.
        return connections > 1;
    }

    /**
     * Splits the tree in a sub-level body into its disconnected pieces; leaves the body whole when that is
     * a safe answer.
     */
    public static void split(final ServerLevel level, final SubLevel subLevel) {
        final BoundingBox3ic plot = subLevel.getPlot().getBoundingBox();
        if (plot.equals(BoundingBox3i.EMPTY)) { // nothing was ever placed here
            return;
        }

        final List<BlockPos> contents = new ArrayList<>();
        final List<BlockPos> branches = new ArrayList<>();
        for (final BlockPos pos : TreeUtil.plotIterator(subLevel)) {
            final BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            // Stored as an immutable copy so a reused mutable cursor cannot shift positions
            // already recorded.
            final BlockPos immutable = pos.immutable();
            contents.add(immutable);
            if (state.getBlock() instanceof BranchBlock) {
                branches.add(immutable);
            }
        }
        if (contents.size() < 2) { // a single block cannot make two pieces
            return;
        }

        final Long2IntOpenHashMap owner = new Long2IntOpenHashMap();
        // -1 marks an unassigned position, so owner.get on a position never visited yields -1
        // rather than piece 0.
        owner.defaultReturnValue(-1);
        final List<List<BlockPos>> pieces = new ArrayList<>(2);

        // Order matters: shells look up their muse's owner, so branch networks must exist first,
        // and leaves must be claimed before collectOrphans, whose flood crosses any non-air block
        // and would otherwise absorb canopies.
        growBranchNetworks(level, plot, branches, owner, pieces);
        attachTrunkShells(level, contents, owner, pieces);
        attachLeaves(level, plot, owner, pieces);
        collectOrphans(level, plot, contents, owner, pieces);

        // At least two blocks always make at least one piece, so this means exactly one.
        if (pieces.size() < 2) { // the body held together
            retireIfEmpty(level, subLevel); // but it may have been emptied outright
            return;
        }
        // Past the cap nothing is split and the body is not retired.
        if (pieces.size() > MAX_PIECES) {
            SylaTro.LOGGER.warn(
                    "[Dynamic Tree Physics] a cut in plot {} would have made {} separate pieces; leaving the tree whole. Please report this.",
                    plot, pieces.size());
            return;
        }

        // The largest piece stays in the original body; every other piece becomes a new body.
        // Pieces are separated in the IGNORE destroy mode so removing their blocks does not trigger
        // branch destruction.
        pieces.sort(Comparator.<List<BlockPos>>comparingInt(List::size).reversed());
        final DynamicTrees.DestroyMode previousMode = BranchBlock.destroyMode;
        // destroyMode is a static shared by every branch, so the previous value is saved here and
        // restored in the finally block even when assembly throws.
        BranchBlock.destroyMode = DynamicTrees.DestroyMode.IGNORE;
        try {
            for (int i = 1; i < pieces.size(); i++) {
                final List<BlockPos> piece = pieces.get(i);
                // Debris blocks are broken with drops instead of becoming a body.
                if (isDebris(level, piece)) {
                    for (final BlockPos pos : piece) { // too small to be a tree; break it instead
                        level.destroyBlock(pos, true);
                    }
                    continue;
                }
                // Every piece holds at least the block that started it, so get(0) always exists.
                final ServerSubLevel born = SubLevelAssemblyHelper.assembleBlocks(level, piece.get(0), piece,
                        BoundingBox3i.from(piece));
                // Only a body that was actually created is tracked.
                if (born != null) {
                    FallenTrees.track(born);
                }
            }
        } catch (final Throwable t) {
            SylaTro.LOGGER.error("[Dynamic Tree Physics] failed to split a fallen tree in plot {}.", plot, t);
            return;
        } finally {
            BranchBlock.destroyMode = previousMode;
        }
    }

    /**
     * True when a split piece is fragments rather than a tree: it is not empty, holds no branch thicker
     * than its family's primary thickness and no more than {@code LOOSE_FOLIAGE_MAX} blocks.
     */
    public static boolean isDebris(final ServerLevel level, final Iterable<BlockPos> piece) {
        return isDebris(piece, level::getBlockState);
    }

    /** {@link #isDebris(ServerLevel, Iterable)} over a captured snapshot — see {@link #pruneDetached}. */
    public static boolean isDebris(final Map<BlockPos, BlockState> blocks) {
        return isDebris(blocks.keySet(), blocks::get);
    }

    /**
     * Trims a captured snapshot down to the tree. A block stays in iff it is a branch, a leaf
     * face-connected (within leaf blocks of the same kind) to a branch no thicker than its family's
     * primary thickness, or a trunk shell whose muse primary is kept.
     */
    public static void pruneDetached(final Map<BlockPos, BlockState> blocks) {
        final Set<BlockPos> held = new HashSet<>();
        final Deque<BlockPos> leaves = new ArrayDeque<>();
        for (final Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            if (entry.getValue().getBlock() instanceof BranchBlock) {
                held.add(entry.getKey());
            }
        }
        // a branch up to the primary thickness takes its own family's adjacent leaves with it
        for (final BlockPos pos : List.copyOf(held)) {
            final BlockState state = blocks.get(pos);
            if (!(state.getBlock() instanceof final BranchBlock branch)) {
                continue;
            }
            final Family family = branch.getFamily();
            if (branch.getRadius(state) > family.getPrimaryThickness()) {
                continue;
            }
            for (final Direction dir : Direction.values()) {
                final BlockPos next = pos.relative(dir);
                final BlockState leafState = blocks.get(next);
                if (leafState != null && !held.contains(next)
                        && leafState.getBlock() instanceof final DynamicLeavesBlock leafBlock
                        && leafBlock.getLeavesProperties().getFamily() == family) {
                    held.add(next);
                    leaves.addLast(next);
                }
            }
        }
        // grow kept leaves through the same leaf blocks they touch
        while (!leaves.isEmpty()) {
            final BlockPos pos = leaves.pollFirst();
            // Growth follows the exact block of the current leaf, so touching leaves of another
            // kind are not pulled in.
            final Block leafBlock = blocks.get(pos).getBlock();
            for (final Direction dir : Direction.values()) {
                final BlockPos next = pos.relative(dir);
                final BlockState state = blocks.get(next);
                if (state != null && !held.contains(next) && state.getBlock() == leafBlock) {
                    held.add(next);
                    leaves.addLast(next);
                }
            }
        }
        // a shell whose muse primary is held rides with it
        for (final Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            final BlockState state = entry.getValue();
            if (state.getBlock() instanceof final TrunkShellBlock shell) {
                final CoordUtils.Surround museDir = shell.getMuseDir(state, entry.getKey());
                if (museDir != null && held.contains(entry.getKey().offset(museDir.getOffset()))) {
                    held.add(entry.getKey());
                }
            }
        }
        // Removes the pruned entries from the caller's map itself.
        blocks.keySet().retainAll(held);
    }

    private static boolean isDebris(final Iterable<BlockPos> piece, final Function<BlockPos, BlockState> states) {
        int count = 0;
        final int max = DTPConfig.LOOSE_FOLIAGE_MAX.get();
        for (final BlockPos pos : piece) {
            // Stops as soon as the count passes the limit; with a limit of 8, the ninth block
            // returns false without reading any more states.
            if (++count > max) {
                return false;
            }
            final BlockState state = states.apply(pos);
            // The snapshot lookup can return null, which counts as neither branch nor leaf.
            if (state != null && state.getBlock() instanceof final BranchBlock branch
                    && branch.getRadius(state) > branch.getFamily().getPrimaryThickness()) {
                return false;
            }
        }
        // An empty piece is never debris.
        return count > 0;
    }

    /**
     * Marks a server sub-level removed when it has no mass left.
     *
     * @return {@code true} iff the sub-level is removed
     */
    public static boolean retireIfEmpty(final ServerLevel level, final SubLevel subLevel) {
        if (!(subLevel instanceof final ServerSubLevel server)) {
            return false;
        }
        // A body that is already removed still reports true, so callers treat it as retired.
        if (server.isRemoved()) { // already retired
            return true;
        }
        final MassData mass = server.getMassTracker();
        // A missing or invalid mass tracker counts as empty, the same as zero mass.
        if (mass != null && !mass.isInvalid() && mass.getMass() > 0) {
            return false;
        }
        server.markRemoved();
        return true;
    }

    // -- decomposition steps ---------------------------------------------------------------------

    /** Floods every branch network in the plot; each unassigned branch starts one piece. */
    private static void growBranchNetworks(final ServerLevel level, final BoundingBox3ic plot,
                                           final List<BlockPos> branches, final Long2IntOpenHashMap owner,
                                           final List<List<BlockPos>> pieces) {
        final Deque<BlockPos> frontier = new ArrayDeque<>();
        for (final BlockPos start : branches) {
            // Already reached from an earlier start, so it belongs to that piece.
            if (owner.containsKey(start.asLong())) {
                continue;
            }
            final int id = pieces.size();
            final List<BlockPos> piece = new ArrayList<>();
            pieces.add(piece);
            owner.put(start.asLong(), id);
            frontier.addLast(start);
            while (!frontier.isEmpty()) {
                final BlockPos pos = frontier.pollFirst();
                piece.add(pos);
                final BlockState state = level.getBlockState(pos);
                if (!(state.getBlock() instanceof final BranchBlock branch)) {
                    continue;
                }
                final int[] radii = branch.getConnectionData(level, pos, state).getAllRadii();
                for (final Direction dir : Direction.values()) {
                    if (radii[dir.get3DDataValue()] <= 0) {
                        continue;
                    }
                    final BlockPos next = pos.relative(dir);
                    // The flood never leaves the plot and never re-enters a claimed position, so
                    // each branch lands in exactly one piece.
                    if (inside(plot, next) && !owner.containsKey(next.asLong())
                            && level.getBlockState(next).getBlock() instanceof BranchBlock) {
                        owner.put(next.asLong(), id);
                        frontier.addLast(next);
                    }
                }
            }
        }
    }

    /** A trunk shell follows the piece of its muse primary. */
    private static void attachTrunkShells(final ServerLevel level, final List<BlockPos> contents, final Long2IntOpenHashMap owner,
                                          final List<List<BlockPos>> pieces) {
        for (final BlockPos pos : contents) {
            if (owner.containsKey(pos.asLong())) {
                continue;
            }
            final BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof final TrunkShellBlock shell)) {
                continue;
            }
            final CoordUtils.Surround museDir = shell.getMuseDir(state, pos);
            if (museDir == null) {
                continue;
            }
            // Gives -1 when the muse is outside every branch piece; the shell then stays
            // unassigned and later falls to collectOrphans.
            final int id = owner.get(pos.offset(museDir.getOffset()).asLong());
            if (id >= 0) {
                owner.put(pos.asLong(), id);
                pieces.get(id).add(pos);
            }
        }
    }

    private static void attachLeaves(final ServerLevel level, final BoundingBox3ic plot, final Long2IntOpenHashMap owner,
                                     final List<List<BlockPos>> pieces) {
        final Deque<BlockPos> frontier = new ArrayDeque<>();

        // Seed each piece's canopy from the same-family leaves its branches connect to.
        for (int id = 0; id < pieces.size(); id++) {
            // Copied because leaves are appended to this piece while it is being scanned.
            for (final BlockPos pos : new ArrayList<>(pieces.get(id))) {
                final BlockState state = level.getBlockState(pos);
                if (!(state.getBlock() instanceof final BranchBlock branch)) {
                    continue;
                }
                final Family family = branch.getFamily();
                final int radius = branch.getRadius(state);
                if (radius > family.getPrimaryThickness()) { // only branches up to the primary thickness seed canopies
                    continue;
                }
                for (final Direction dir : Direction.values()) {
                    final BlockPos next = pos.relative(dir);
                    if (inside(plot, next) && !owner.containsKey(next.asLong())
                            && level.getBlockState(next).getBlock() instanceof final DynamicLeavesBlock leafBlock
                            && leafBlock.getLeavesProperties().getFamily() == family
                            && branch.connectToLeaves(level, next, dir, radius)) {
                        owner.put(next.asLong(), id);
                        pieces.get(id).add(next);
                        frontier.addLast(next);
                    }
                }
            }
        }
        // Then grow each canopy through the leaf blocks it touches, only ever into unassigned space, so
        // adjacent canopies of different piece ids can never meet and bridge the split back together.
        while (!frontier.isEmpty()) {
            final BlockPos pos = frontier.pollFirst();
            // Every queued leaf was assigned before it was queued, so this id is never -1.
            final int id = owner.get(pos.asLong());
            final Block leafBlock = level.getBlockState(pos).getBlock();
            for (final Direction dir : Direction.values()) {
                final BlockPos next = pos.relative(dir);
                if (inside(plot, next) && !owner.containsKey(next.asLong())
                        && level.getBlockState(next).getBlock() == leafBlock) {
                    owner.put(next.asLong(), id);
                    pieces.get(id).add(next);
                    frontier.addLast(next);
                }
            }
        }
    }

    /** Groups whatever is still unassigned into pieces by face adjacency so it is not silently dropped. */
    private static void collectOrphans(final ServerLevel level, final BoundingBox3ic plot, final List<BlockPos> contents,
                                       final Long2IntOpenHashMap owner, final List<List<BlockPos>> pieces) {
        final Deque<BlockPos> frontier = new ArrayDeque<>();
        for (final BlockPos orphan : contents) {
            // Anything still unowned here is a loose block, a shell without an owned muse, or a
            // leaf no qualifying branch reached.
            if (owner.containsKey(orphan.asLong())) {
                continue;
            }
            final int id = pieces.size();
            final List<BlockPos> piece = new ArrayList<>();
            pieces.add(piece);
            owner.put(orphan.asLong(), id);
            frontier.addLast(orphan);
            while (!frontier.isEmpty()) {
                final BlockPos pos = frontier.pollFirst();
                // Each position is queued only once, because it is marked owned before it is
                // queued.
                piece.add(pos);
                for (final Direction dir : Direction.values()) {
                    final BlockPos next = pos.relative(dir);
                    if (inside(plot, next) && !owner.containsKey(next.asLong())
                            && !level.getBlockState(next).isAir()) {
                        owner.put(next.asLong(), id);
                        frontier.addLast(next);
                    }
                }
            }
        }
    }

    /**
     * Both ends of the plot bounds are inclusive.
     */
    private static boolean inside(final BoundingBox3ic plot, final BlockPos pos) {
        return pos.getX() >= plot.minX() && pos.getX() <= plot.maxX()
                && pos.getY() >= plot.minY() && pos.getY() <= plot.maxY()
                && pos.getZ() >= plot.minZ() && pos.getZ() <= plot.maxZ();
    }

    private TreeSplit() {}
}
