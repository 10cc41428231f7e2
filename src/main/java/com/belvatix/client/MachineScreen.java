package com.belvatix.client;

import com.belvatix.client.index.IndexHovered;
import com.belvatix.energy.VoltageTier;
import com.belvatix.menu.MachineMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/** Common base for every machine screen — text, panels, overlays, and controller setting buttons. */
public abstract class MachineScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> implements IndexHovered {
    /**
     * The bronze ARGB palette; BRONZE_THEME reuses these four colors, so changing one restyles
     * every bronze screen.
     */
    protected static final int BRONZE_DARK = 0xFF4A2E12;
    protected static final int BRONZE_SHADOW = 0xFF8A5A28;
    protected static final int BRONZE = 0xFFC08A48;
    protected static final int BRONZE_LIGHT = 0xFFE8BA78;
    protected static final int GAUGE_BACK = 0xFF2A2A2A;
    protected static final int STEAM_COLOR = 0xFFE6E6E6;
    protected static final int TEXT_WARNING = 0xFFB00000;

    /** GUI palette: raised-panel bevel colors plus the background fill (the frame's face). */
    public record Theme(int light, int shadow, int fill, int border) {}
    /** Bronze as a theme. */
    public static final Theme BRONZE_THEME = new Theme(BRONZE_LIGHT, BRONZE_SHADOW, BRONZE, BRONZE_DARK);
    /** Steel: the maintenance port's panel. */
    public static final Theme STEEL_THEME = new Theme(0xFFD4D8DE, 0xFF5C626B, 0xFF9AA0A8, 0xFF2E3238);

    /** A GUI skin: the backdrop texture plus the label text color and slot bevel colors
     *  chosen for that finish. */
    public enum Skin {
        /**
         * Each skin gives a texture name, whether its frame is dark, and the ARGB label color;
         * dark frames pair with light label text.
         */
        STEAM("steam", false, 0xFF2A1808),
        LV("lv", false, 0xFF1C2230),
        MV("mv", false, 0xFF242018),
        HV("hv", true, 0xFFF0E6E4),
        EV("ev", true, 0xFFEADCF8),
        IV("iv", true, 0xFFD8F4F8),
        LUV("luv", false, 0xFF401030),
        ZPM("zpm", true, 0xFFD0FAFC),
        UV("uv", false, 0xFF123A1C),
        UHV("uhv", true, 0xFFE6DCFF),
        SV("sv", true, 0xFFFFE8D0),
        NV("nv", true, 0xFFDDE4FF),
        QV("qv", true, 0xFFD8FFF4),
        CV("cv", true, 0xFFFFE0C0),
        COKE_BRICK("coke_brick", true, 0xFFF0DCC8, 0xFF140C08, 0xFF8A5A44, 0xFF2E1A12),
        FIREBRICK("firebrick", true, 0xFF3A2410, 0xFF5A4028, 0xFFF4E2BC, 0xFF8C7454);

        public final Identifier texture;
        /** True for dark frames: their slots are drawn with this skin's own bevel colors
         *  instead of the standard slot. */
        public final boolean dark;
        public final int text;
        /** Slot bevel colors used on dark frames. */
        public final int slotShadow;
        public final int slotLight;
        public final int slotFill;

        /**
         * Skins that give no slot colors get the default dark-slot bevel; it only shows when dark
         * is true.
         */
        Skin(String texture, boolean dark, int text) {
            this(texture, dark, text, 0xFF0C0D10, 0xFF6A6E78, 0xFF24272D);
        }

        Skin(String texture, boolean dark, int text, int slotShadow, int slotLight, int slotFill) {
            this.slotShadow = slotShadow;
            this.slotLight = slotLight;
            this.slotFill = slotFill;
            // The name becomes a path in the belvatix namespace, e.g. "steam" gives
            // belvatix:textures/gui/theme_steam.png.
            this.texture = Identifier.fromNamespaceAndPath("belvatix", "textures/gui/theme_" + texture + ".png");
            this.dark = dark;
            this.text = text;
        }

        /** The skin for a voltage tier. */
        public static Skin of(VoltageTier tier) {
            // This switch has no default, so a new VoltageTier constant will not compile until it
            // is mapped here. ULV uses the steam skin, and COKE_BRICK and FIREBRICK are never
            // returned.
            return switch (tier) {
                case ULV -> STEAM;
                case LV -> LV;
                case MV -> MV;
                case HV -> HV;
                case EV -> EV;
                case IV -> IV;
                case LuV -> LUV;
                case ZPM -> ZPM;
                case UV -> UV;
                case UHV -> UHV;
                case SV -> SV;
                case NV -> NV;
                case QV -> QV;
                case CV -> CV;
            };
        }
    }

    /** The machine's voltage tier; null falls back to the LV skin. */
    protected @Nullable VoltageTier tier() { return null; }

    /** The skin: bronze-themed screens always use the steam skin; others follow their tier. */
    protected Skin skin() {
        // This is a reference comparison, so only the shared BRONZE_THEME instance forces the
        // steam skin; an equal but separate Theme falls through to the tier.
        if (theme == BRONZE_THEME) return Skin.STEAM;
        VoltageTier tier = tier();
        return tier == null ? Skin.LV : Skin.of(tier);
    }

    /** The backdrop texture of the current skin. */
    protected Identifier background() { return skin().texture; }

    /** Label text color of the current skin. */
    protected int textColor() { return skin().text; }

    /** A tooltip area positioned relative to the GUI frame; the text is resolved lazily. */
    private record TooltipArea(int x, int y, int width, int height, Supplier<Component> text) {}
    /**
     * Both lists are cleared in init, so subclasses must register their areas in init after
     * super.init() or they are lost on resize.
     */
    private final List<TooltipArea> tooltipAreas = new ArrayList<>();

    /** A fluid area (tank) whose contents are reported as the hovered fluid. */
    private record FluidArea(int x, int y, int width, int height, Supplier<@Nullable Fluid> fluid) {}
    private final List<FluidArea> fluidAreas = new ArrayList<>();
    /**
     * The mouse position stays at -1 until the first tooltip pass records one, so no fluid is
     * reported as hovered before then.
     */
    private int lastMouseX = -1;
    private int lastMouseY = -1;
    private Component shownTitle = Component.empty();
    private Button redstoneButton;
    private Button outputButton;
    private Button separationButton;
    private Button circuitButton;
    private Button lockButton;
    private Button voidButton;
    private Button batchButton;
    @Nullable private OutputVariantButtons variantButtons;
    protected final Theme theme;

    protected MachineScreen(M menu, Inventory inventory, Component title) {
        this(menu, inventory, title, BRONZE_THEME);
    }

    protected MachineScreen(M menu, Inventory inventory, Component title, Theme theme) {
        super(menu, inventory, title);
        this.theme = theme;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize; without clearing, the areas would pile up in duplicate.
        tooltipAreas.clear();
        fluidAreas.clear();
        titleLabelX = (imageWidth - font.width(title)) / 2;
        shownTitle = title;
        // Long titles are truncated to the GUI width with an ellipsis; the full title
        // shows as a tooltip instead of drawing over the frame.
        int titleRoom = imageWidth - 16;
        if (font.width(title) > titleRoom) {
            titleLabelX = 8;
            shownTitle = Component.literal(font.plainSubstrByWidth(title.getString(),
                    Math.max(0, titleRoom - font.width("\u2026"))) + "\u2026");
            tooltipArea(8, titleLabelY, titleRoom, 9, () -> title);
        }
        inventoryLabelY = 73;
        if (menu instanceof MachineMenu machine) {
            int x = leftPos + imageWidth + 2;
            // The ids 0 to 7 reach the server through handleInventoryButtonClick, so they must
            // match what the menu handles. The y positions here are replaced by the stacking in
            // updateSettingButtons.
            redstoneButton = addRenderableWidget(Button.builder(Component.empty(),
                    b -> press(0)).bounds(x, topPos + 4, 30, 18).build());
            outputButton = addRenderableWidget(Button.builder(Component.empty(),
                    b -> press(1)).bounds(x, topPos + 24, 30, 18).build());
            separationButton = addRenderableWidget(Button.builder(Component.empty(),
                    b -> press(2)).bounds(x, topPos + 44, 30, 18).build());
            circuitButton = addRenderableWidget(Button.builder(Component.empty(),
                    b -> press(minecraft != null && minecraft.hasShiftDown() ? 4 : 3)).bounds(x, topPos + 64, 30, 18).build());
            lockButton = addRenderableWidget(Button.builder(Component.empty(),
                    b -> press(5)).bounds(x, topPos + 84, 30, 18).build());
            voidButton = addRenderableWidget(Button.builder(Component.empty(),
                    b -> press(6)).bounds(x, topPos + 104, 30, 18).build());
            batchButton = addRenderableWidget(Button.builder(Component.empty(),
                    b -> press(7)).bounds(x, topPos + 124, 30, 18).build());
            updateSettingButtons(machine);
            variantButtons = new OutputVariantButtons(machine, leftPos, topPos,
                    widget -> addRenderableWidget(widget));
            variantButtons.update();
        }
    }

    /**
     * Nothing is sent while there is no game mode.
     */
    private void press(int button) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The buttons exist only if init saw a MachineMenu, so this also checks that they were
        // created.
        if (menu instanceof MachineMenu machine && redstoneButton != null) {
            updateSettingButtons(machine);
        }
        if (variantButtons != null) {
            variantButtons.update();
        }
    }

    /** Bounds of visible widgets that reach outside the GUI frame. */
    public List<Rect2i> outsideAreas() {
        List<Rect2i> areas = new ArrayList<>();
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractWidget widget && widget.visible
                    && (widget.getX() < leftPos || widget.getY() < topPos
                    || widget.getRight() > leftPos + imageWidth
                    || widget.getBottom() > topPos + imageHeight)) {
                areas.add(new Rect2i(
                        widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight()));
            }
        }
        return areas;
    }

    private void updateSettingButtons(MachineMenu machine) {
        // The mode is clamped to 0 to 2 so an unexpected value still names an existing translation
        // key.
        int mode = Math.clamp(machine.redstoneMode(), 0, 2);
        redstoneButton.setMessage(Component.translatable("gui.belvatix.button.redstone_" + mode));
        redstoneButton.setTooltip(Tooltip.create(
                Component.translatable("gui.belvatix.redstone_" + mode)));
        outputButton.visible = machine.hasOutputs();
        outputButton.setMessage(Component.translatable(machine.autoOutput()
                ? "gui.belvatix.button.output_on" : "gui.belvatix.button.output_off"));
        outputButton.setTooltip(Tooltip.create(
                Component.translatable(machine.autoOutput()
                        ? "gui.belvatix.auto_output_on" : "gui.belvatix.auto_output_off")));
        separationButton.visible = machine.supportsInputSeparation();
        separationButton.setMessage(Component.translatable(machine.inputSeparation()
                ? "gui.belvatix.button.separation_on" : "gui.belvatix.button.separation_off"));
        separationButton.setTooltip(Tooltip.create(
                Component.translatable(machine.inputSeparation()
                        ? "gui.belvatix.input_separation_on" : "gui.belvatix.input_separation_off")));
        circuitButton.visible = machine.supportsGhostCircuit();
        int circuit = machine.ghostCircuit();
        circuitButton.setMessage(circuit > 0
                ? Component.translatable("gui.belvatix.button.circuit", circuit)
                : Component.translatable("gui.belvatix.button.circuit_none"));
        circuitButton.setTooltip(Tooltip.create(circuit > 0
                ? Component.translatable("gui.belvatix.circuit_selector", circuit)
                : Component.translatable("gui.belvatix.circuit_selector_none")));
        lockButton.visible = machine.supportsRecipeLock();
        lockButton.setMessage(Component.translatable(machine.recipeLocked()
                ? "gui.belvatix.button.lock_on" : "gui.belvatix.button.lock_off"));
        lockButton.setTooltip(Tooltip.create(
                Component.translatable(machine.recipeLocked()
                        ? "gui.belvatix.recipe_lock_on" : "gui.belvatix.recipe_lock_off")));
        voidButton.visible = machine.supportsVoidMode();
        // Locale.ROOT keeps the key the same under every system locale; e.g. a constant named OFF
        // gives "gui.belvatix.button.off".
        String voiding = machine.voidMode().name().toLowerCase(Locale.ROOT);
        voidButton.setMessage(Component.translatable("gui.belvatix.button." + voiding));
        voidButton.setTooltip(Tooltip.create(
                Component.translatable("gui.belvatix." + voiding)));
        batchButton.visible = machine.supportsBatchMode();
        batchButton.setMessage(Component.translatable(machine.batchMode()
                ? "gui.belvatix.button.batch_on" : "gui.belvatix.button.batch_off"));
        batchButton.setTooltip(Tooltip.create(
                Component.translatable(machine.batchMode()
                        ? "gui.belvatix.batch_on" : "gui.belvatix.batch_off")));

        // Stack visible buttons downward so they never overlap even when some are hidden.
        int y = topPos + 4;
        // The array order is the top-to-bottom order. Each visible button moves down 20 px (18
        // high plus a 2 px gap); e.g. with output and separation hidden, the circuit button sits
        // at topPos + 24.
        for (Button button : new Button[] {redstoneButton, outputButton, separationButton,
                circuitButton, lockButton, voidButton, batchButton}) {
            if (button.visible) {
                button.setY(y);
                y += 20;
            }
        }
    }

    /**
     * This is called after the backdrop and slots, with the frame's top-left screen corner.
     */
    protected abstract void drawMachine(GuiGraphicsExtractor graphics, int x, int y);

    /** Register a rectangle (GUI-relative) with tooltip text shown while the mouse is over it. */
    protected void tooltipArea(int x, int y, int width, int height, Supplier<Component> text) {
        tooltipAreas.add(new TooltipArea(x, y, width, height, text));
    }

    /** Register a tank area (GUI-relative) so hovering it reports its fluid as hovered. */
    protected void fluidArea(int x, int y, int width, int height, Supplier<@Nullable Fluid> fluid) {
        fluidAreas.add(new FluidArea(x, y, width, height, fluid));
    }

    /** A progress arrow's position (GUI-relative) and the recipe types it stands for. */
    public record RecipeArrow(int x, int y, List<RecipeType<?>> types) {
        public RecipeArrow(int x, int y, RecipeType<?> type) {
            this(x, y, List.of(type));
        }
    }

    /** The progress arrow to make recipe-aware, or null. */
    protected @Nullable RecipeArrow recipeArrow() { return null; }

    /** The recipe types at a screen point - the arrow's own, while it is hovered. */
    public List<RecipeType<?>> recipeTypesAt(double mx, double my) {
        // The 24 by 16 hover box matches the size progressArrow draws.
        RecipeArrow arrow = recipeArrow();
        if (arrow == null) return List.of();
        int ax = leftPos + arrow.x(), ay = topPos + arrow.y();
        return mx >= ax && mx < ax + 24 && my >= ay && my < ay + 16 ? arrow.types() : List.of();
    }

    @Override
    public ItemStack indexHovered() {
        return ItemStack.EMPTY;
    }

    @Override
    public @Nullable Fluid indexHoveredFluid() {
        // The first matching area wins. The position is the one recorded at the last tooltip pass,
        // and an empty fluid is reported as null, like no fluid.
        for (FluidArea area : fluidAreas) {
            int ax = leftPos + area.x;
            int ay = topPos + area.y;
            if (lastMouseX >= ax && lastMouseX < ax + area.width
                    && lastMouseY >= ay && lastMouseY < ay + area.height) {
                Fluid fluid = area.fluid.get();
                return fluid != null && fluid != Fluids.EMPTY ? fluid : null;
            }
        }
        return null;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: backdrop, then slots, then machine parts, each drawn over the last.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos, y = topPos;
        Skin skin = skin();
        graphics.blit(background(), x, y,
                x + imageWidth, y + imageHeight, 0f, 1f, 0f, 1f);
        // Dark skins draw slots with their own bevel colors; the rest use the standard slot.
        for (Slot slot : menu.slots) {
            // The -1 offset makes the 18 px bevel frame the 16 px item with a 1 px border. Passing
            // shadow as the light color gives a sunken look.
            if (skin.dark) bevel(graphics, x + slot.x - 1, y + slot.y - 1, 18, 18,
                    skin.slotShadow, skin.slotLight, skin.slotFill);
            else slot(graphics, x + slot.x - 1, y + slot.y - 1);
        }
        drawMachine(graphics, x, y);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int color = textColor();
        graphics.text(font, shownTitle, titleLabelX, titleLabelY, color, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, color, false);
    }

    private static final int TOOLTIP_WIDTH = 220;

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // The position is stored for indexHoveredFluid, which has no mouse arguments.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        for (TooltipArea area : tooltipAreas) {
            int ax = leftPos + area.x;
            int ay = topPos + area.y;
            if (mouseX >= ax && mouseX < ax + area.width && mouseY >= ay && mouseY < ay + area.height) {
                Component text = area.text.get();
                // A supplier that returns empty text shows no tooltip.
                if (!text.getString().isEmpty()) {
                    graphics.setTooltipForNextFrame(font, wrapped(text), mouseX, mouseY);
                }
            }
        }
    }

    /** Tooltip lines wrapped to a comfortable width, cached while the source text is unchanged. */
    private @Nullable Component wrappedFor;
    private List<FormattedCharSequence> wrappedLines = List.of();

    private List<FormattedCharSequence> wrapped(Component text) {
        // Only the last text is cached, so moving between two areas splits the text again each
        // time the area changes.
        if (!text.equals(wrappedFor)) {
            wrappedFor = text;
            wrappedLines = font.split(text, TOOLTIP_WIDTH);
        }
        return wrappedLines;
    }

    /** A raised panel: dark bottom/right edges, light top/left edges, flat face. */
    protected static void bevel(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
                                 int light, int dark, int fill) {
        // Dark covers the whole box, light covers all but the last row and column, and fill is
        // inset by 1. Passing the colors the other way round draws a sunken box, as slot() does.
        graphics.fill(x, y, x + width, y + height, dark);
        graphics.fill(x, y, x + width - 1, y + height - 1, light);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
    }

    /** A sunken item slot: dark top/left edges, white bottom/right edges, grey face. */
    protected static void slot(GuiGraphicsExtractor graphics, int x, int y) {
        bevel(graphics, x, y, 18, 18, 0xFF373737, 0xFFFFFFFF, 0xFF8B8B8B);
    }

    /** A vertical gauge filled from the bottom by fraction in the given color. */
    protected static void verticalGauge(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
                                        float fraction, int color) {
        bevel(graphics, x, y, width, height, 0xFF373737, 0xFFFFFFFF, GAUGE_BACK);
        // The 1 px border is left out; e.g. height 52 at 0.5 fills 25 px, from y+26 to y+51.
        int inner = height - 2;
        int filled = Math.round(inner * Math.clamp(fraction, 0f, 1f));
        if (filled > 0) {
            graphics.fill(x + 1, y + 1 + inner - filled, x + width - 1, y + height - 1, color);
        }
    }

    /** The wide progress arrow: white grows left-to-right with progress. */
    protected static void progressArrow(GuiGraphicsExtractor graphics, int x, int y, float fraction) {
        int length = 24;
        int filledWidth = Math.round(length * Math.clamp(fraction, 0f, 1f));
        for (int col = 0; col < length; col++) {
            // The first 16 columns are a shaft 6 px tall. Columns 16 to 23 form a head that
            // shrinks from 16 px to 2 px. At 0.5, the first 12 columns are white.
            int half = col < 16 ? 3 : 8 - (col - 16);
            int color = col < filledWidth ? 0xFFFFFFFF : 0xFF5A5A5A;
            graphics.fill(x + col, y + 8 - half, x + col + 1, y + 8 + half, color);
        }
    }
}
