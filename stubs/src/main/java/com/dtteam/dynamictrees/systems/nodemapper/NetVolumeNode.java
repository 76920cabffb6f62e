// Stand-in for Dynamic Trees' NetVolumeNode: only its Volume, the wood of a branch network in voxels.
package com.dtteam.dynamictrees.systems.nodemapper;

public final class NetVolumeNode {
    /** Voxels of wood: a radius-r branch block holds r * r * 64, so radius 8 is 4096, a whole log. */
    public static class Volume {
        private float voxels;

        /** The one family here drops the same log from all its branch blocks, so the index is not kept apart. */
        public void addVolume(int voxels, int branchBlockIndex) {
            this.voxels += voxels;
        }

        public void multiplyVolume(float factor) {
            voxels *= factor;
        }

        public float getVolume() { return voxels; }
    }

    private NetVolumeNode() {}
}
