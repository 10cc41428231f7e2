package com.belvatix.qol;

import com.belvatix.material.Formulas;
import com.belvatix.material.Materials;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The Loupe: right-clicking a block, or using it in the air with an item in the other hand,
 * reports in chat what material it is, its formula, and the ore veins (with host rock and height
 * range) it can be found in.
 */
public class LoupeItem extends Item {
  public LoupeItem(Properties properties) {
    super(properties);
  }

  /** On a block: look it up (may be empty — the Loupe answers "nothing interesting" plainly). */
  @Override
  public InteractionResult useOn(UseOnContext context) {
    Player player = context.getPlayer();
    // Without a player there is no one to report to, so the use falls through to other handlers.
    if (player == null) return InteractionResult.PASS;
    // Only the server sends the chat lines; the client still returns SUCCESS so both sides treat
    // the click as used.
    if (!context.getLevel().isClientSide()) {
      BlockState state = context.getLevel().getBlockState(context.getClickedPos());
      report(player, state.getBlock().getName(), materialOf(state.getBlock()));
    }
    return InteractionResult.SUCCESS;
  }

  /** In the air: look at what the player is holding in the OTHER hand. */
  @Override
  public InteractionResult use(Level level, Player player, InteractionHand hand) {
    ItemStack other =
        player.getItemInHand(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
    // An empty other hand passes, so the Loupe does nothing in the air on its own.
    if (other.isEmpty()) return InteractionResult.PASS;
    if (!level.isClientSide()) report(player, other.getHoverName(), materialOf(other.getItem()));
    return InteractionResult.SUCCESS;
  }

  private static void report(Player player, Component what, @Nullable TechMaterial material) {
    for (Component line : readout(what, material)) player.sendSystemMessage(line);
  }

  /** The lines the Loupe speaks. */
  public static List<Component> readout(Component what, @Nullable TechMaterial material) {
    List<Component> lines = new ArrayList<>();
    if (material == null) {
      lines.add(Component.translatable("message.belvatix.loupe_nothing", what).withStyle(ChatFormatting.GRAY));
      return lines;
    }
    lines.add(Component.translatable("message.belvatix.loupe_material", what,
        Component.translatable("material.belvatix." + material.id())).withStyle(ChatFormatting.AQUA));

    String formula = Formulas.MATERIALS.get(material.id());
    if (formula != null) {
      lines.add(Component.translatable("message.belvatix.loupe_formula", Formulas.display(formula))
          .withStyle(ChatFormatting.YELLOW));
    }

    List<OreVein> veins = veinsOf(material.id());
    // A material with no vein still gets a line saying so, so the readout never silently ends at
    // the formula.
    if (veins.isEmpty()) {
      lines.add(Component.translatable("message.belvatix.loupe_no_vein").withStyle(ChatFormatting.GRAY));
    }
    for (OreVein vein : veins) {
      lines.add(Component.translatable("message.belvatix.loupe_vein",
          Component.translatable("vein.belvatix." + vein.id),
          vein.host.name().toLowerCase(Locale.ROOT).replace('_', ' '),
          vein.minY,
          vein.maxY).withStyle(ChatFormatting.GRAY));
    }
    return lines;
  }

  /** The belvatix veins that can yield {@code materialId}. */
  public static List<OreVein> veinsOf(String materialId) {
    List<OreVein> out = new ArrayList<>();
    for (OreVein vein : OreVein.values()) if (vein.contains(materialId)) out.add(vein);
    return out;
  }

  /** The material a block is a piece of — by tag, then by its registry path. */
  public static @Nullable TechMaterial materialOf(Block block) {
    // A c: tag naming a material beats the registry path; the path is only tried when no tag
    // matches.
    TechMaterial byTag = fromTags(block.builtInRegistryHolder().tags().map(key -> key.location()).toList());
    return byTag != null ? byTag : fromId(BuiltInRegistries.BLOCK.getKey(block));
  }

  /** The material an item is — by tag, then by its registry path. */
  public static @Nullable TechMaterial materialOf(Item item) {
    Holder<Item> holder = item.builtInRegistryHolder();
    TechMaterial byTag = fromTags(holder.tags().map(key -> key.location()).toList());
    return byTag != null ? byTag : fromId(BuiltInRegistries.ITEM.getKey(item));
  }

  /** The first c:&lt;x&gt;/&lt;material&gt; tag naming a known material. */
  private static @Nullable TechMaterial fromTags(List<Identifier> tags) {
    for (Identifier tag : tags) {
      // Only c: tags of the form c:<x>/<material> count; the text after the first slash must equal
      // a material id exactly, e.g. c:ingots/tin gives "tin".
      if (!tag.getNamespace().equals("c")) continue;
      String path = tag.getPath();
      int slash = path.indexOf('/');
      if (slash < 0) continue;
      TechMaterial found = byId(path.substring(slash + 1));
      if (found != null) return found;
    }
    return null;
  }

  /** Materials by registry path: the drop ids (raw_*, crushed_*, purified_*, *_ingot, *_plate…).
   *  Longest matching material id wins. */
  private static @Nullable TechMaterial fromId(Identifier id) {
    // Blocks and items of other namespaces never match by id, only by tag.
    if (!id.getNamespace().equals("belvatix")) return null;
    String path = id.getPath();
    // The empty prefix is tried last, and the first prefix that yields any match wins.
    for (String prefix : List.of("raw_", "crushed_", "purified_", "small_", "impure_", "")) {
      if (!path.startsWith(prefix)) continue;
      String rest = path.substring(prefix.length());
      TechMaterial best = null;
      for (TechMaterial material : Materials.ALL) {
        // The "_" boundary keeps "tinfoil" from matching "tin"; with ids "tin" and "tin_alloy",
        // "tin_alloy_plate" matches both and the longer one wins.
        if ((rest.equals(material.id()) || rest.startsWith(material.id() + "_"))
            && (best == null || material.id().length() > best.id().length())) {
          best = material;
        }
      }
      if (best != null) return best;
    }
    return null;
  }

  private static @Nullable TechMaterial byId(String id) {
    for (TechMaterial material : Materials.ALL) if (material.id().equals(id)) return material;
    return null;
  }
}
