/*
 * Defines a fixed table of cable grades, where each constant bundles the ids, display name,
 * voltage tier, amp rating, per-block loss and tint that other code reads through public final
 * fields.
 */
package com.belvatix.energy;

/**
 * A cable grade: its block and material ids, voltage tier, amp rating, per-block loss
 * and tint color.
 */
public enum CableType {
    TIN("tin_cable", "Tin Cable", "tin", VoltageTier.LV, 1, 1, 0xDCDCDC),
    COPPER("copper_cable", "Copper Cable", "copper", VoltageTier.MV, 1, 2, 0xE77C56),
    GOLD("gold_cable", "Gold Cable", "gold", VoltageTier.HV, 2, 2, 0xFFE650),
    ALUMINIUM("aluminium_cable", "Aluminium Cable", "aluminium", VoltageTier.EV, 2, 1, 0x80C8F0),
    TUNGSTEN("tungsten_cable", "Tungsten Cable", "tungsten", VoltageTier.IV, 2, 2, 0x3C3C50),
    OSMIUM("osmium_cable", "Osmium Cable", "osmium", VoltageTier.LuV, 2, 2, 0x5A6EB4),
    NAQUADAH("naquadah_cable", "Naquadah Cable", "naquadah", VoltageTier.ZPM, 2, 2, 0x283220),
    /**
     * From here on every grade carries 4 amps with a loss of 0, so these grades differ only in
     * ids, tier and tint.
     */
    SUPERCONDUCTOR("superconductor_cable", "Superconductor Cable", "superconductor", VoltageTier.UV, 4, 0, 0xE8E8FF),
    /**
     * Several grades share a tier with an earlier one (MV here, like COPPER), so a tier alone does
     * not pick out a single cable.
     */
    MV_SUPERCONDUCTOR("mv_superconductor_cable", "MV Superconductor Cable", "mv_superconductor", VoltageTier.MV, 4, 0, 0x8A7AB0),
    HV_SUPERCONDUCTOR("hv_superconductor_cable", "HV Superconductor Cable", "hv_superconductor", VoltageTier.HV, 4, 0, 0x7090B0),
    EV_SUPERCONDUCTOR("ev_superconductor_cable", "EV Superconductor Cable", "ev_superconductor", VoltageTier.EV, 4, 0, 0x9A8AC8),
    IV_SUPERCONDUCTOR("iv_superconductor_cable", "IV Superconductor Cable", "iv_superconductor", VoltageTier.IV, 4, 0, 0x4AA0A8),
    LUV_SUPERCONDUCTOR("luv_superconductor_cable", "LuV Superconductor Cable", "luv_superconductor", VoltageTier.LuV, 4, 0, 0xC860A0),
    ZPM_SUPERCONDUCTOR("zpm_superconductor_cable", "ZPM Superconductor Cable", "zpm_superconductor", VoltageTier.ZPM, 4, 0, 0x38B8C0),
    VOLTARIUM("voltarium_cable", "Voltarium Cable", "voltarium", VoltageTier.UHV, 4, 0, 0x7A4FE0),
    STELLARITE("stellarite_cable", "Stellarite Cable", "stellarite", VoltageTier.SV, 4, 0, 0xF2C84A),
    NOVIUM("novium_cable", "Novium Cable", "novium", VoltageTier.NV, 4, 0, 0x8A9AE0),
    QUASARIUM("quasarium_cable", "Quasarium Cable", "quasarium", VoltageTier.QV, 4, 0, 0x3AD0FF),
    COSMOLITE("cosmolite_cable", "Cosmolite Cable", "cosmolite", VoltageTier.CV, 4, 0, 0x3A2A20);

    /**
     * In every constant, blockId is materialId followed by "_cable".
     */
    public final String blockId;
    public final String displayName;
    public final String materialId;
    public final VoltageTier tier;
    /**
     * Only 1, 2 or 4 appear across the grades.
     */
    public final int maxAmps;
    /**
     * This is 0 for every 4-amp grade and 1 or 2 for the rest.
     */
    public final int lossPerBlock;
    /**
     * The tint is packed as six hex digits, red then green then blue, with no alpha byte; TIN's
     * 0xDCDCDC is 220 in each channel.
     */
    public final int color;

    CableType(String blockId, String displayName, String materialId, VoltageTier tier,
              int maxAmps, int lossPerBlock, int color) {
        this.blockId = blockId;
        this.displayName = displayName;
        this.materialId = materialId;
        this.tier = tier;
        this.maxAmps = maxAmps;
        this.lossPerBlock = lossPerBlock;
        this.color = color;
    }
}
