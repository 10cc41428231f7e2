package com.belvatix.qol;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.TieredMachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.MachineRegistries;
import com.belvatix.registry.ModItems;
import com.belvatix.research.Research;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Printer: [template][blank][ink] → [copy], 16 EU/t on LV. Each copy uses the template's
 * blanks and one ink; the template itself stays.
 *
 * <p>What can be copied: the guide book, filled maps, written books (originals and first copies),
 * marked destination cards, and data sticks carrying machine or storage settings (never
 * research). Anything else is refused at the slot.
 */
public class PrinterBlockEntity extends TieredMachineBlockEntity {
  public static final int TEMPLATE = 0;
  public static final int BLANK = 1;
  public static final int INK = 2;
  public static final int OUTPUT = 3;

  public static final int EU_PER_TICK = 16;
  /**
   * 100 ticks at 16 EU/t is 1600 EU per copy.
   */
  public static final int PRINT_TICKS = 100; // 5 s a copy

  /** Blanks one copy of the guide book uses. */
  public static final int PAGES_CODEX = 3;

  /** Blanks one copy of a written book uses. */
  public static final int PAGES_BOOK = 3;

  /** belvatix:printer_inks: items accepted as ink. */
  public static final TagKey<Item> INKS =
      TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("belvatix", "printer_inks"));

  private static final int[] ALL = {TEMPLATE, BLANK, INK, OUTPUT};
  private static final int[] OUTPUTS = {OUTPUT};

  /** The settings a data stick may carry in its CUSTOM_DATA — machine, storage, nothing else. */
  private static final List<String> SETTINGS_KEYS =
      List.of("belvatix:machine_settings", "belvatix:storage_settings");

  private int progress;

  public PrinterBlockEntity(BlockPos pos, BlockState state) {
    // Four slots, indexed TEMPLATE..OUTPUT as 0..3.
    super(QolBlocks.PRINTER_ENTITY.get(), pos, state, 4, VoltageTier.LV);
  }

  /** Fills the energy buffer to capacity. */
  public void fillEnergy() {
    energy = capacity();
  }

  // ---- the printable catalogue ----

  /** The blank item a template copies onto, or null if it can't be copied at all. */
  public static @Nullable Item blankFor(ItemStack template) {
    if (template.is(ModItems.GUIDE_BOOK.get()) || template.is(Items.FILLED_MAP)) return Items.PAPER;
    if (template.is(Items.WRITTEN_BOOK)) {
      WrittenBookContent book = template.get(DataComponents.WRITTEN_BOOK_CONTENT);
      // Generation 0 is an original, 1 a copy of it; 2 and above are refused.
      return book != null && book.generation() < 2 ? Items.PAPER : null;
    }
    if (template.is(MachineMultiblocks.DESTINATION_CARD.get())) {
      return marked(template) ? MachineMultiblocks.DESTINATION_CARD.get() : null;
    }
    if (template.is(ModItems.DATA_STICK.get())) {
      // A data stick qualifies only if it carries at least one of the settings keys.
      return settingsOf(template) != null ? ModItems.DATA_STICK.get() : null;
    }
    return null;
  }

  /** What one copy costs off that family: a book's worth of pages, one of anything else. */
  public static int blanksFor(ItemStack template) {
    if (template.is(ModItems.GUIDE_BOOK.get())) return PAGES_CODEX;
    if (template.is(Items.WRITTEN_BOOK)) return PAGES_BOOK;
    return 1;
  }

  private static boolean marked(ItemStack card) {
    return card.has(MachineRegistries.TELEPORT_TARGET.get())
        || card.has(MachineRegistries.ROCKET_COURSE.get());
  }

  private static @Nullable CompoundTag settingsOf(ItemStack stick) {
    CustomData data = stick.get(DataComponents.CUSTOM_DATA);
    if (data == null) return null;
    CompoundTag all = data.copyTag();
    CompoundTag out = new CompoundTag();
    // Only the listed keys are taken, and copied, so research or other data on the template never
    // reaches the copy.
    for (String key : SETTINGS_KEYS) if (all.get(key) != null) out.put(key, all.get(key).copy());
    // Null rather than an empty tag, so "no settings" is a single test for callers.
    return out.isEmpty() ? null : out;
  }

  /** True if {@code blank} is ready to receive this template's next copy. */
  public static boolean isBlank(ItemStack template, ItemStack blank) {
    Item needs = blankFor(template);
    if (needs == null || !blank.is(needs)) return false;
    // Any paper will do for the paper families; no component check.
    if (needs == Items.PAPER) return true;
    // Only an unmarked card is a blank, so printing never overwrites a destination.
    if (blank.is(MachineMultiblocks.DESTINATION_CARD.get())) return !marked(blank);
    // A data stick must carry neither research nor settings to be written over.
    return Research.all(blank).isEmpty() && settingsOf(blank) == null;
  }

  /** The produced stack for a template (count 1) — EMPTY if it can't be copied. */
  public static ItemStack copy(ItemStack template) {
    // The guide book is printed as a fresh item, not as a copy of the template's components.
    if (template.is(ModItems.GUIDE_BOOK.get())) return new ItemStack(ModItems.GUIDE_BOOK.get());
    // A map copy keeps all the template's components, so it shows the same map.
    if (template.is(Items.FILLED_MAP)) return template.copyWithCount(1);
    if (template.is(Items.WRITTEN_BOOK)) {
      WrittenBookContent book = template.get(DataComponents.WRITTEN_BOOK_CONTENT);
      if (book == null || book.generation() >= 2) return ItemStack.EMPTY;
      // Only originals and first copies can be copied; the copy is one generation further on.
      ItemStack out = template.copyWithCount(1);
      // craftCopy moves the copy one generation on, so a copy of a copy can't be printed from it.
      out.set(DataComponents.WRITTEN_BOOK_CONTENT, book.craftCopy());
      return out;
    }
    if (template.is(MachineMultiblocks.DESTINATION_CARD.get())) {
      // A new card carries only the two destination components and nothing else from the template.
      ItemStack out = new ItemStack(MachineMultiblocks.DESTINATION_CARD.get());
      if (template.has(MachineRegistries.TELEPORT_TARGET.get())) {
        out.set(MachineRegistries.TELEPORT_TARGET.get(), template.get(MachineRegistries.TELEPORT_TARGET.get()));
      }
      if (template.has(MachineRegistries.ROCKET_COURSE.get())) {
        out.set(MachineRegistries.ROCKET_COURSE.get(), template.get(MachineRegistries.ROCKET_COURSE.get()));
      }
      return out;
    }
    if (template.is(ModItems.DATA_STICK.get())) {
      CompoundTag settings = settingsOf(template);
      if (settings == null) return ItemStack.EMPTY;
      ItemStack out = new ItemStack(ModItems.DATA_STICK.get());
      out.set(DataComponents.CUSTOM_DATA, CustomData.of(settings));
      return out;
    }
    return ItemStack.EMPTY;
  }

  // ---- the spin ----

  @Override
  public void serverTick(ServerLevel level) {
    // The overvolt check comes first; if it fires, nothing else runs this tick.
    if (explodeIfOvervolted(level)) return;
    ItemStack template = items.get(TEMPLATE);
    ItemStack blank = items.get(BLANK);
    ItemStack ink = items.get(INK);
    ItemStack out = items.get(OUTPUT);
    // The blank stack must cover a whole copy: a written book with 2 paper never starts.
    boolean stocked = !template.isEmpty() && ink.is(INKS) && isBlank(template, blank)
        && blank.getCount() >= blanksFor(template);
    // The copy is built from the template each tick so the output check compares the real result.
    ItemStack result = stocked ? copy(template) : ItemStack.EMPTY;
    // The output must match the result item and components and be below max stack, so copies of
    // two different maps never stack.
    boolean ready = !result.isEmpty()
        && (out.isEmpty()
            || (ItemStack.isSameItemSameComponents(out, result) && out.getCount() < out.getMaxStackSize()));
    if (!ready) {
      // Losing any input or room resets progress to zero; the block is only marked changed when it
      // actually was reset.
      if (progress != 0) {
        progress = 0;
        setChanged();
      }
      setLit(false);
      return;
    }
    // Lacking energy pauses without resetting progress.
    if (!useEnergy(EU_PER_TICK)) {
      setLit(false);
      return;
    }
    setLit(true);
    // The copy lands on the 100th powered tick.
    if (++progress < PRINT_TICKS) return;
    progress = 0;
    blank.shrink(blanksFor(template));
    ink.shrink(1);
    if (out.isEmpty()) items.set(OUTPUT, result);
    else out.grow(1);
    setChanged();
  }

  public int progress() {
    return progress;
  }

  @Override
  protected int[] outputSlots() {
    return OUTPUTS;
  }

  @Override
  public void addInfo(List<Component> lines) {
    lines.add(InfoProvider.energy(energy, capacity()));
    ItemStack template = items.get(TEMPLATE);
    // With PRINT_TICKS at 100 the percentage is just progress, in whole numbers.
    lines.add(template.isEmpty()
        ? Component.translatable("message.belvatix.printer_empty")
        : Component.translatable("message.belvatix.printer_status", template.getHoverName(),
            progress * 100 / PRINT_TICKS, items.get(BLANK).getCount(), items.get(INK).getCount()));
  }

  // ---- inventory (automation: every face; the template only by hand, only the output out) ----

  @Override
  public int[] getSlotsForFace(Direction side) {
    // Every slot is open on every face; the face checks below decide what may go in or out.
    return ALL;
  }

  @Override
  public boolean canPlaceItem(int slot, ItemStack stack) {
    return switch (slot) {
      case TEMPLATE -> blankFor(stack) != null;
      case BLANK -> {
        ItemStack template = items.get(TEMPLATE);
        // With no template only paper is accepted; a template changed later can leave blanks that
        // no longer qualify, which just stops printing.
        yield template.isEmpty() ? stack.is(Items.PAPER) : isBlank(template, stack);
      }
      case INK -> stack.is(INKS);
      default -> false;
    };
  }

  public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
    // Automation can never insert a template; that is done by hand only.
    return slot != TEMPLATE && canPlaceItem(slot, stack);
  }

  public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
    // Only the output can be pulled out by automation.
    return slot == OUTPUT;
  }

  protected Component getDefaultName() {
    return getBlockState().getBlock().getName();
  }

  protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
    // The Printer has no menu; it is used by clicking the block.
    return null;
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    // A missing progress value loads as 0.
    progress = input.getIntOr("progress", 0);
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    output.putInt("progress", progress);
  }
}
