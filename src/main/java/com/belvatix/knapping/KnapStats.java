package com.belvatix.knapping;

/**
 * Durability multipliers and attack damage bonuses of flint and obsidian tools.
 */
public final class KnapStats {
    /**
     * These match FLINT and OBSIDIAN in KnapMaterial; keep the two in step.
     */
    public static final float FLINT_DURABILITY = 1.5F;
    public static final float FLINT_DAMAGE = 0.5F;
    public static final float OBSIDIAN_DURABILITY = 0.5F;
    public static final float OBSIDIAN_DAMAGE = 2;

    private KnapStats() {}
}
