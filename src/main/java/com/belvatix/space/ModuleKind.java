package com.belvatix.space;

/**
 * The nine elevator module kinds — three marks each of mining, pump and
 * assembler modules. One kind per block.
 *
 * Mining and pump modules take a destination card, a power tier and an EU
 * rate. Assembler modules take no card, only a tier.
 */
public enum ModuleKind {
    MINING_MK1(Role.MINING, 1),
    MINING_MK2(Role.MINING, 2),
    MINING_MK3(Role.MINING, 3),

    PUMP_MK1(Role.PUMP, 1),
    PUMP_MK2(Role.PUMP, 2),
    PUMP_MK3(Role.PUMP, 3),

    ASSEMBLER_MK1(Role.ASSEMBLER, 1),
    ASSEMBLER_MK2(Role.ASSEMBLER, 2),
    ASSEMBLER_MK3(Role.ASSEMBLER, 3);

    /**
     * The three roles, with the prefixes for ids and English names.
     */
    public enum Role {
        MINING("mining_module_mk", "Orbital Mining Module Mk "),
        PUMP("pump_module_mk", "Orbital Pump Module Mk "),
        ASSEMBLER("space_assembler_module_mk", "Space Assembler Module Mk ");

        /**
         * Registry path is the prefix plus the mark ("mining_module_mk1", and so on).
         */
        final String idPrefix;
        /**
         * English name is the prefix plus the Roman-numeral mark.
         */
        final String namePrefix;

        Role(String idPrefix, String namePrefix) {
            this.idPrefix = idPrefix;
            this.namePrefix = namePrefix;
        }
    }

    /**
     * Indexed by mark - 1, so marks must stay within 1 to 3.
     */
    private static final String[] ROMAN = {"I", "II", "III"};

    public final Role role;
    public final boolean mining;
    /**
     * Ranges 1 to 3. Every table lookup uses mark - 1, so a mark outside that range fails at
     * runtime.
     */
    public final int mark;

    ModuleKind(Role role, int mark) {
        this.role = role;
        // Stored once so callers can test the mining role without comparing roles.
        this.mining = role == Role.MINING;
        this.mark = mark;
    }

    /**
     * Assembler modules have no card slot.
     */
    public boolean needsCard() {
        return role != Role.ASSEMBLER;
    }

    /**
     * Registry path for this kind, derived from the role and mark.
     */
    public String id() {
        // For example, MINING role with mark 2 gives "mining_module_mk2".
        return role.idPrefix + mark;
    }

    /**
     * "Orbital Mining Module Mk II", "Space Assembler Module Mk I", and so on.
     */
    public String displayName() {
        // For example, mark 2 gives "II".
        return role.namePrefix + ROMAN[mark - 1];
    }

    /**
     * The name of the voltage tier this module needs, from the role's table.
     */
    public String tier() {
        // The tier table is chosen by role and indexed by mark - 1. The name is later passed to
        // VoltageTier.valueOf.
        return switch (role) {
            case MINING -> OrbitBalance.MINING_TIERS[mark - 1];
            case PUMP -> OrbitBalance.PUMP_TIERS[mark - 1];
            case ASSEMBLER -> OrbitBalance.ASSEMBLER_TIERS[mark - 1];
        };
    }

    /**
     * EU per tick while mining or pumping; 0 for assemblers.
     */
    public int euPerTick() {
        return switch (role) {
            case MINING -> OrbitBalance.MINING_EU[mark - 1];
            case PUMP -> OrbitBalance.PUMP_EU[mark - 1];
            // Assemblers pay no EU through work(); the elevator's energy check there only applies
            // to mining and pumps.
            case ASSEMBLER -> 0;
        };
    }
}
