package com.belvatix.tool;

import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Metals that can be made into a full tool set. Most take their stats from the matching {@link ToolHead}; the rest
 * define them here.
 */
public enum ToolMetal {
    /**
     * The number is enchantability. All other stats are copied from the ToolHead.
     */
    INVAR(ToolHead.INVAR, 12),
    ALUMINIUM(ToolHead.ALUMINIUM, 16),
    STEEL(ToolHead.STEEL, 10),
    STAINLESS_STEEL(ToolHead.STAINLESS_STEEL, 12),
    TITANIUM(ToolHead.TITANIUM, 14),
    TUNGSTENSTEEL(ToolHead.TUNGSTENSTEEL, 10),
    /**
     * Explicit stats are in the order durability, speed, attack bonus, harvest, enchantability.
     */
    IRIDIUM("iridium", "Iridium", 3072, 11.0f, 4.5f, 4, 20),
    NAQUADAH("naquadah", "Naquadah", 8192, 14.0f, 6.0f, 4, 18),
    HIGH_SPEED_STEEL("high_speed_steel", "High-Speed Steel", 5120, 14.0f, 5.0f, 4, 12),
    COBALT_HIGH_SPEED_STEEL("cobalt_high_speed_steel", "Cobalt High-Speed Steel", 7168, 16.0f, 5.5f, 4, 12),
    VANADIUM_STEEL(ToolHead.VANADIUM_STEEL, 12),
    COBALT_CHROME(ToolHead.COBALT_CHROME, 16),
    WAVESTEEL(ToolHead.WAVESTEEL, 14),
    IRIDOSMINE(ToolHead.IRIDOSMINE, 18),
    DEGENERATE_MATTER(ToolHead.DEGENERATE_MATTER, 10);

    /** Vanilla-style tool kinds with their base attack and attack speed. */
    public enum Kind {
        PICKAXE("pickaxe", "Pickaxe", 1, -2.8f, ToolPart.PICKAXE_HEAD, "minecraft:pickaxes"),
        AXE("axe", "Axe", 6, -3.1f, ToolPart.AXE_HEAD, "minecraft:axes"),
        SHOVEL("shovel", "Shovel", 1.5f, -3, ToolPart.SHOVEL_HEAD, "minecraft:shovels"),
        SWORD("sword", "Sword", 3, -2.4f, ToolPart.SWORD_BLADE, "minecraft:swords"),
        HOE("hoe", "Hoe", 0, -1, ToolPart.HOE_HEAD, "minecraft:hoes");

        public final String id;
        public final String displayName;
        public final float attack;
        public final float speed;
        /** Head part a tool of this kind is made with. */
        public final ToolPart head;
        /** Common vanilla tool tag of this kind. */
        public final String tag;

        Kind(String id, String displayName, float attack, float speed, ToolPart head, String tag) {
            this.id = id;
            this.displayName = displayName;
            this.attack = attack;
            this.speed = speed;
            this.head = head;
            this.tag = tag;
        }
    }

    public final String material;
    public final String displayName;

    // Stats are copied from ToolHead where the metal has one
    public final int durability;
    public final float speed;
    public final float attackBonus;
    public final int harvest;
    public final int enchantability;

    /**
     * The stats are read from ToolHead once, when this enum is initialized.
     */
    ToolMetal(ToolHead head, int enchantability) {
        this(head.material, head.displayName, head.durability, head.speed, head.attackBonus, head.harvest, enchantability);
    }

    ToolMetal(String material, String displayName, int durability, float speed, float attackBonus, int harvest,
            int enchantability) {
        this.material = material;
        this.displayName = displayName;
        this.durability = durability;
        this.speed = speed;
        this.attackBonus = attackBonus;
        this.harvest = harvest;
        this.enchantability = enchantability;
    }

    /** Base attack of a {@link Kind} in this metal; hoes cancel out the metal's attack bonus. */
    public float attack(Kind kind) {
        // Kind.HOE.attack is never used. For example, an attackBonus of 4.5 gives a base attack of
        // -4.5.
        return kind == Kind.HOE ? -attackBonus : kind.attack;
    }

    /** Registry id of the {@code kind} of tool of this metal. */
    public String itemId(Kind kind) {
        // For example, STEEL with PICKAXE gives "steel_pickaxe".
        return material + "_" + kind.id;
    }

    /** Whether the material exists and has both an ingot and a plate form. */
    public boolean available() {
        TechMaterial m = Materials.byId(material);
        // This checks Materials on every call, so the result follows what the registry holds at
        // that moment.
        return m != null && m.hasForm(Form.INGOT) && m.hasForm(Form.PLATE);
    }

    /** The available metals. */
    public static List<ToolMetal> withTools() {
        return Arrays.stream(values()).filter(ToolMetal::available).toList();
    }

    /** Metals the vanilla-style tool heads come in: bronze plus every available metal. */
    public static List<String> headMetals() {
        // Bronze is always first and is added without an availability check. The available metals
        // follow in declaration order, and the returned list is immutable.
        List<String> metals = new ArrayList<>(List.of("bronze"));
        for (ToolMetal m : values()) if (m.available()) metals.add(m.material);
        return List.copyOf(metals);
    }
}
