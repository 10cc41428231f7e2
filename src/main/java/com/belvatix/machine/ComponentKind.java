package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import java.util.List;
import java.util.Locale;

/** Machine components, one item per kind and tier in {@link #TIERS}. */
public enum ComponentKind {
    PUMP("electric_pump", "Electric Pump"),
    CONVEYOR("conveyor_module", "Conveyor Module"),
    PISTON("electric_piston", "Electric Piston"),
    ROBOT_ARM("robot_arm", "Robot Arm"),
    EMITTER("emitter", "Emitter"),
    SENSOR("sensor", "Sensor"),
    FIELD_GENERATOR("field_generator", "Field Generator");

    /** The tiers components are made at: those of {@link ElectricBalance#MACHINE_TIERS}. */
    public static final List<VoltageTier> TIERS = ElectricBalance.MACHINE_TIERS
            .stream().map(ElectricBalance.TierStats::tier).toList();

    public final String id;
    public final String displayName;

    ComponentKind(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** The component's item id at {@code tier}: {@code <tier>_<kind>}, e.g. {@code lv_emitter}. */
    public String itemId(VoltageTier tier) {
        // PUMP at LV gives "lv_electric_pump". Locale.ROOT keeps this independent of the default
        // locale.
        return tier.name().toLowerCase(Locale.ROOT) + "_" + id;
    }

    public String displayName(VoltageTier tier) {
        // The tier name keeps its case, e.g. "LuV Robot Arm".
        return tier.name() + " " + displayName;
    }
}
