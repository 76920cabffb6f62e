// Stand-in for Sable's entry class: the helper the mod asks which sub-level holds a position.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SubLevelHelper;

public final class Sable {
    public static final SubLevelHelper HELPER = new SubLevelHelper();

    private Sable() {}
}
