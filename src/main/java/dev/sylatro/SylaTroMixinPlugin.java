/*
 * Gates every mixin in its config on Dynamic Trees, Sable and Tree Physics all being present.
 * onLoad checks once through LoadingModList, which is available during early loading, and caches
 * the result; shouldApplyMixin then returns that cached flag for each mixin, so either all apply
 * or none do. The remaining hooks do nothing, and returning null from getRefMapperConfig and
 * getMixins leaves the refmap and the mixin list to the mixin config file.
 */
package dev.sylatro;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Keeps the mixins off an install missing any of Dynamic Trees, Sable and Tree Physics.
 */
public final class SylaTroMixinPlugin implements IMixinConfigPlugin {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String[] REQUIRED = { ModIds.DYNAMIC_TREES, ModIds.SABLE, ModIds.TREE_PHYSICS };

    private boolean active;

    /** {@code true} only when every mod the bridge attaches to is actually loaded. */
    public static boolean allPresent() {
        var mods = LoadingModList.get();
        if (mods == null) return false;
        for (String id : REQUIRED) {
            // A mod counts as present when its mod file is found, and the first missing id ends
            // the check with false.
            if (mods.getModFileById(id) == null) return false;
        }
        return true;
    }

    @Override
    public void onLoad(String mixinPackage) {
        active = allPresent();
        if (!active) {
            LOGGER.info("[Dynamic Tree Physics] dormant — needs all of {}; skipping its mixins.",
                    String.join(", ", REQUIRED));
        }
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return active;
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
