// Stand-in for the host: the game's sounds the mod plays (a few are handed out as holders).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent AMETHYST_BLOCK_CHIME = event("amethyst.block.chime");
    public static final SoundEvent ANVIL_DESTROY = event("anvil.destroy");
    public static final SoundEvent ANVIL_LAND = event("anvil.land");
    public static final SoundEvent ANVIL_PLACE = event("anvil.place");
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = holder("armor.equip.iron");
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = holder("armor.equip.leather");
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = holder("armor.equip.netherite");
    public static final SoundEvent AXE_SCRAPE = event("axe.scrape");
    public static final Holder<SoundEvent> AXE_STRIP = holder("axe.strip");
    public static final SoundEvent BEACON_ACTIVATE = event("beacon.activate");
    public static final SoundEvent BEACON_AMBIENT = event("beacon.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = event("beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = event("beacon.power.select");
    public static final SoundEvent BLASTFURNACE_FIRE_CRACKLE = event("blastfurnace.fire.crackle");
    public static final SoundEvent BLAZE_SHOOT = event("blaze.shoot");
    public static final SoundEvent BREWING_STAND_BREW = event("brewing.stand.brew");
    public static final SoundEvent BRUSH_GRAVEL = event("brush.gravel");
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_AMBIENT = event("bubble.column.upwards.ambient");
    public static final SoundEvent BUBBLE_COLUMN_WHIRLPOOL_AMBIENT = event("bubble.column.whirlpool.ambient");
    public static final SoundEvent BUCKET_EMPTY = event("bucket.empty");
    public static final SoundEvent BUCKET_EMPTY_LAVA = event("bucket.empty.lava");
    public static final SoundEvent BUCKET_EMPTY_POWDER_SNOW = event("bucket.empty.powder.snow");
    public static final SoundEvent BUCKET_FILL = event("bucket.fill");
    public static final SoundEvent BUCKET_FILL_LAVA = event("bucket.fill.lava");
    public static final SoundEvent CHAIN_BREAK = event("chain.break");
    public static final SoundEvent CHAIN_PLACE = event("chain.place");
    public static final SoundEvent CHEST_OPEN = event("chest.open");
    public static final SoundEvent CRAFTER_CRAFT = event("crafter.craft");
    public static final SoundEvent CROP_BREAK = event("crop.break");
    public static final SoundEvent CROP_PLANTED = event("crop.planted");
    public static final Holder<SoundEvent> CROSSBOW_LOADING_MIDDLE = holder("crossbow.loading.middle");
    public static final SoundEvent ELYTRA_FLYING = event("elytra.flying");
    public static final SoundEvent ENDERMAN_TELEPORT = event("enderman.teleport");
    public static final SoundEvent FIRECHARGE_USE = event("firecharge.use");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST = event("firework.rocket.large.blast");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = event("firework.rocket.launch");
    public static final SoundEvent FIRE_AMBIENT = event("fire.ambient");
    public static final SoundEvent FIRE_EXTINGUISH = event("fire.extinguish");
    public static final SoundEvent FISHING_BOBBER_SPLASH = event("fishing.bobber.splash");
    public static final SoundEvent FLINTANDSTEEL_USE = event("flintandsteel.use");
    public static final SoundEvent FURNACE_FIRE_CRACKLE = event("furnace.fire.crackle");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("generic.explode");
    public static final SoundEvent GENERIC_SPLASH = event("generic.splash");
    public static final SoundEvent GLASS_BREAK = event("glass.break");
    public static final SoundEvent GLASS_HIT = event("glass.hit");
    public static final SoundEvent GRINDSTONE_USE = event("grindstone.use");
    public static final Holder<SoundEvent> HOE_TILL = holder("hoe.till");
    public static final SoundEvent HONEYCOMB_WAX_ON = event("honeycomb.wax.on");
    public static final SoundEvent HONEY_BLOCK_SLIDE = event("honey.block.slide");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = event("iron.trapdoor.close");
    public static final Holder<SoundEvent> ITEM_BREAK = holder("item.break");
    public static final SoundEvent ITEM_PICKUP = event("item.pickup");
    public static final SoundEvent LAVA_AMBIENT = event("lava.ambient");
    public static final SoundEvent LAVA_EXTINGUISH = event("lava.extinguish");
    public static final SoundEvent LAVA_POP = event("lava.pop");
    public static final SoundEvent MINECART_INSIDE = event("minecart.inside");
    public static final SoundEvent MINECART_RIDING = event("minecart.riding");
    public static final SoundEvent MUD_HIT = event("mud.hit");
    public static final SoundEvent MUD_PLACE = event("mud.place");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASEDRUM = holder("note.block.basedrum");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = holder("note.block.bell");
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = holder("note.block.bit");
    public static final SoundEvent PISTON_CONTRACT = event("piston.contract");
    public static final SoundEvent PISTON_EXTEND = event("piston.extend");
    public static final SoundEvent POWDER_SNOW_STEP = event("powder.snow.step");
    public static final SoundEvent SAND_STEP = event("sand.step");
    public static final SoundEvent SHEEP_SHEAR = event("sheep.shear");
    public static final SoundEvent SMOKER_SMOKE = event("smoker.smoke");
    public static final SoundEvent STONE_BREAK = event("stone.break");
    public static final SoundEvent STONE_BUTTON_CLICK_ON = event("stone.button.click.on");
    public static final SoundEvent STONE_HIT = event("stone.hit");
    public static final SoundEvent STONE_PLACE = event("stone.place");
    public static final SoundEvent TNT_PRIMED = event("tnt.primed");
    public static final SoundEvent TRIDENT_HIT = event("trident.hit");
    public static final SoundEvent TRIDENT_HIT_GROUND = event("trident.hit.ground");
    public static final Holder<SoundEvent> TRIDENT_THROW = holder("trident.throw");
    public static final SoundEvent UI_BUTTON_CLICK = event("ui.button.click");
    public static final SoundEvent UI_STONECUTTER_TAKE_RESULT = event("ui.stonecutter.take.result");
    public static final SoundEvent WOODEN_TRAPDOOR_OPEN = event("wooden.trapdoor.open");
    public static final SoundEvent WOOD_BREAK = event("wood.break");
    public static final SoundEvent WOOD_HIT = event("wood.hit");
    public static final SoundEvent WOOD_PLACE = event("wood.place");
    public static final SoundEvent WOOL_BREAK = event("wool.break");

    /**
     * These events are plain records that are never registered. In the game, each sound is
     * registered in the sound event registry.
     */
    private static SoundEvent event(String path) { return new SoundEvent(Identifier.withDefaultNamespace(path)); }

    /**
     * The holder here only wraps an unregistered event. In the game, these fields are references
     * into the sound event registry, bound to their registry key.
     */
    private static Holder<SoundEvent> holder(String path) {
        SoundEvent event = event(path);
        return () -> event;
    }
}
