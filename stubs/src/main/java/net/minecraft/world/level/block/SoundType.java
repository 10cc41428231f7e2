// Stand-in for the host: the sounds a block makes, and their volume and pitch.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * In the game EMPTY plays the silent empty sound event. This stub builds a block.empty.place
     * event from the name instead.
     */
    public static final SoundType EMPTY = new SoundType("empty", 1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType("gravel", 1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType("glass", 1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType("wool", 1.0F, 1.0F);
    public static final SoundType SAND = new SoundType("sand", 1.0F, 1.0F);
    public static final SoundType CROP = new SoundType("crop", 1.0F, 1.0F);
    public static final SoundType SWEET_BERRY_BUSH = new SoundType("sweet_berry_bush", 1.0F, 1.0F);
    public static final SoundType ANVIL = new SoundType("anvil", 0.3F, 1.0F);
    public static final SoundType CHAIN = new SoundType("chain", 1.0F, 1.0F);
    public static final SoundType CORAL_BLOCK = new SoundType("coral_block", 1.0F, 1.0F);
    public static final SoundType HONEY_BLOCK = new SoundType("honey_block", 1.0F, 1.0F);
    public static final SoundType NETHER_WOOD = new SoundType("nether_wood", 1.0F, 1.0F);
    public static final SoundType NETHERRACK = new SoundType("netherrack", 1.0F, 1.0F);
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block", 1.0F, 1.0F);
    public static final SoundType ANCIENT_DEBRIS = new SoundType("ancient_debris", 1.0F, 1.0F);
    public static final SoundType NETHER_ORE = new SoundType("nether_ore", 1.0F, 1.0F);
    public static final SoundType AMETHYST_CLUSTER = new SoundType("amethyst_cluster", 1.0F, 1.0F);
    public static final SoundType MOSS_CARPET = new SoundType("moss_carpet", 1.0F, 1.0F);
    public static final SoundType ROOTED_DIRT = new SoundType("rooted_dirt", 1.0F, 1.0F);
    public static final SoundType TUFF = new SoundType("tuff", 1.0F, 1.0F);
    public static final SoundType CALCITE = new SoundType("calcite", 1.0F, 1.0F);
    public static final SoundType COPPER = new SoundType("copper", 1.0F, 1.0F);
    public static final SoundType DEEPSLATE = new SoundType("deepslate", 1.0F, 1.0F);
    public static final SoundType MUD = new SoundType("mud", 1.0F, 1.0F);

    private final float volume;
    private final float pitch;
    /**
     * The game's SoundType also holds break, step, hit and fall sounds. This stub keeps only the
     * place sound.
     */
    private final SoundEvent placeSound;

    private SoundType(String name, float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = event(name, "place");
    }

    private static SoundEvent event(String name, String what) {
        return new SoundEvent(Identifier.withDefaultNamespace("block." + name + "." + what));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }
}
