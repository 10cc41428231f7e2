package com.belvatix.client;

import com.belvatix.cover.CoverSettings;
import com.belvatix.cover.CoverType;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.jspecify.annotations.Nullable;

/**
 * Editor for a cover's settings: one row per setting (a number box with -/+ steps, or a button that
 * cycles through choices), an optional tag field, and a Done button that sends the values to the server.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public class CoverSettingsScreen extends Screen {

    /**
     * Blits from this sheet pass 256×256 as the texture size, so UVs are pixel offsets into it.
     */
    private static final Identifier SHEET = Identifier.fromNamespaceAndPath("belvatix",
            "textures/gui/cover_settings.png");

    private static final int WIDTH = 196;
    private static final int PANEL_HEIGHT = 142;
    /** Panel split: the top part, a strip repeated in between so any row count stays framed, and the bottom edge. */
    private static final int BODY = 20;
    /**
     * Each strip repeat covers up to 100 pixels of panel height, taken from the sheet starting at
     * v = BODY.
     */
    private static final int STRIP = 100;
    private static final int BOTTOM = 12;
    /**
     * Vertical pitch between rows; the tag field takes the slot after the last row.
     */
    private static final int ROW = 22;
    private static final int TOP = 44;
    /**
     * Side of a -/+ step button, used both for its hit box and its sprite.
     */
    private static final int BUTTON = 11;
    private static final int TEXT = 0xFF404040;
    private static final int TITLE = 0xFF2A4A8A;

    private final CoverSettings.Open start;
    /** Working copy of every row's value; number boxes are written back here so a refresh keeps them. */
    private final int[] values;
    /** Tag, held apart so a refresh keeps it too. */
    private String text;
    /**
     * One entry per row, null for a choice row, so an index here matches both values and rows.
     */
    private final List<@Nullable EditBox> boxes = new ArrayList<>();
    /** Click targets for the -/+ buttons, recorded when the screen lays out. */
    private final List<Step> steps = new ArrayList<>();
    private final ItemStack icon;
    private int left;
    private int top;
    /**
     * Panel height; this field hides the screen's own height, which is read as super.height.
     */
    private int height;
    /** The tag box, when the cover has one. */
    private @Nullable EditBox tag;

    /**
     * Top-left corner of a step button, the row it changes and the direction, -1 or +1.
     */
    private record Step(int x, int y, int index, int by) {

        /**
         * Half-open bounds, so neighbouring pixels on the right and bottom edges are outside.
         */
        boolean hit(final double mx, final double my) {
            return mx >= x && mx < x + BUTTON && my >= y && my < y + BUTTON;
        }
    }

    private CoverSettingsScreen(final CoverSettings.Open start) {
        super(title(start.type()));
        this.start = start;
        this.values = start.values().stream().mapToInt(Integer::intValue).toArray();
        this.text = start.text().orElse("");
        final CoverType kind = CoverSettings.type(start.type());
        // Empty icon when the type is unknown or no cover item is registered for it.
        this.icon = kind != null && ModItems.COVERS.containsKey(kind)
                ? new ItemStack(ModItems.COVERS.get(kind).get()) : ItemStack.EMPTY;
    }

    /** The cover's own name, falling back to a generic title for an unknown type. */
    private static Component title(final String type) {
        final CoverType kind = CoverSettings.type(type);
        return kind == null ? Component.translatable("gui.belvatix.cover_settings")
                : Component.translatable("item.belvatix." + kind.id);
    }

    @SubscribeEvent
    static void onClientSetup(final FMLClientSetupEvent event) {
        // Hand off to the client thread before replacing the screen.
        CoverSettings.OPEN.onClient(open -> Minecraft.getInstance().execute(() ->
                Minecraft.getInstance().gui.setScreen(new CoverSettingsScreen(open))));
    }

    @Override
    protected void init() {
        // Keep what was typed across a layout pass, such as a resize.
        for (int i = 0; i < this.boxes.size(); i++) {
            if (this.boxes.get(i) != null) {
                // The boxes are empty on the first pass, so this only runs on a re-layout.
                this.values[i] = read(i);
            }
        }
        if (this.tag != null) {
            this.text = this.tag.getValue();
        }
        // Both lists are rebuilt below, in row order.
        this.boxes.clear();
        this.steps.clear();
        // Rows plus an optional tag slot, plus the title area and the Done strip; three rows and a
        // tag give 44 + 4 * 22 + 30 = 162.
        this.height = TOP + (this.start.rows().size() + (this.start.text().isPresent() ? 1 : 0)) * ROW + 30;
        this.left = (this.width - WIDTH) / 2;
        // Uses super.height because this.height now holds the panel's height.
        this.top = (super.height - this.height) / 2;

        for (int i = 0; i < this.start.rows().size(); i++) {
            final CoverSettings.Row row = this.start.rows().get(i);
            final int y = this.top + TOP + i * ROW;
            final int index = i;
            if (row.number()) {
                final int x = this.left + 122;
                final EditBox box = new EditBox(this.font, x, y, 44, 16, Component.translatable(row.label()));
                // Nine digits are at most 999999999, which fits an int, so parsing fails only on
                // non-digits or an empty box.
                box.setMaxLength(9);
                box.setValue(Integer.toString(this.values[i]));
                addRenderableWidget(box);
                this.boxes.add(box);
                // Step buttons sit 13 pixels left of the 44-wide box and 2 pixels past its right
                // edge, and 3 pixels down to line up with it.
                this.steps.add(new Step(x - 13, y + 3, index, -1));
                this.steps.add(new Step(x + 46, y + 3, index, 1));
            } else {
                this.boxes.add(null);
                final Button button = addRenderableWidget(Button.builder(Component.empty(), b -> {
                    // Cycles and wraps: with min 0 and max 2 the value goes 0, 1, 2, 0.
                    this.values[index] = this.values[index] >= row.max() ? row.min() : this.values[index] + 1;
                    showChoice(b, row, this.values[index]);
                }).bounds(this.left + 106, y - 2, 82, 20).build());
                showChoice(button, row, this.values[i]);
            }
        }

        if (this.start.text().isPresent()) {
            // Placed in the row slot right after the last setting row.
            this.tag = new EditBox(this.font, this.left + 44,
                    this.top + TOP + this.start.rows().size() * ROW, 144, 16,
                    Component.translatable("gui.belvatix.cover_settings.tag"));
            this.tag.setMaxLength(96);
            this.tag.setValue(this.text);
            this.tag.setHint(Component.translatable("gui.belvatix.cover_settings.tag_hint"));
            addRenderableWidget(this.tag);
        }

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> done())
                .bounds(this.left + WIDTH - 70, this.top + this.height - 26, 60, 20).build());
    }

    /** The full word a choice reads as, or the plain number when the choice has no name. */
    private Component choiceLabel(final CoverSettings.Row row, final int value) {
        final String key = CoverSettings.valueKey(this.start.type(), row, value);
        return key == null ? Component.literal(Integer.toString(value)) : Component.translatable(key);
    }

    /** Render a choice, swapping in the locale's short form when it has one. */
    private void showChoice(final Button button, final CoverSettings.Row row, final int value) {
        final Component full = choiceLabel(row, value);
        final String key = CoverSettings.valueKey(this.start.type(), row, value);
        // The short form exists only if the locale defines key + ".short".
        final boolean shortened = key != null && Language.getInstance().has(key + ".short");
        button.setMessage(shortened ? Component.translatable(key + ".short") : full);
        // Only a shortened label needs the full word alongside it.
        button.setTooltip(shortened ? Tooltip.create(full) : null);
    }

    /** A row's value as typed, clamped onto its range. Falls back to the last good value. */
    private int read(final int index) {
        final EditBox box = this.boxes.get(index);
        final CoverSettings.Row row = this.start.rows().get(index);
        // A choice row has no box; its value changes only through its button.
        if (box == null) {
            return this.values[index];
        }
        try {
            return row.clamp(Integer.parseInt(box.getValue()));
        } catch (final NumberFormatException e) {
            return this.values[index];
        }
    }

    private void step(final int index, final int by) {
        final CoverSettings.Row row = this.start.rows().get(index);
        // Shift steps by 10; the result is clamped, so 5 stepped down by 10 with min 0 gives 0.
        final int next = row.clamp(read(index) + by * (hasShiftDown() ? 10 : 1));
        this.values[index] = next;
        // Steps are recorded only for number rows, so this box is never null.
        this.boxes.get(index).setValue(Integer.toString(next));
    }

    private boolean hasShiftDown() {
        return Minecraft.getInstance().hasShiftDown();
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        for (final Step s : this.steps) {
            // Checked before the widgets, and only for the left button (1), so a step click is not
            // also handled as a widget click.
            if (event.button() == 1 && s.hit(event.x(), event.y())) {
                AbstractWidget.playButtonClickSound(Minecraft.getInstance().getSoundManager());
                step(s.index(), s.by());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void done() {
        final List<Integer> out = new ArrayList<>(this.values.length);
        for (int i = 0; i < this.values.length; i++) {
            // Every box is read again, so text typed but never stepped is sent, clamped onto its
            // range.
            out.add(read(i));
        }
        CoverSettings.APPLY.sendToServer(new CoverSettings.Apply(this.start.pos(), this.start.face(),
                this.start.type(), out, this.tag == null ? Optional.empty() : Optional.of(this.tag.getValue())));
        onClose();
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Top part, repeated body strips, bottom edge, so any number of rows stays framed.
        final int body = this.height - BOTTOM;
        // Example: two rows and no tag give height 118 and body 106; the top part is drawn 106
        // tall, no strip is needed, and the bottom edge goes at 106.
        panel(graphics, 0, 0, Math.min(body, BODY + 110));
        // Five rows and a tag give height 206 and body 194: one strip 64 tall fills from 130 to
        // 194.
        for (int y = BODY + 110; y < body; y += STRIP) {
            panel(graphics, y, BODY, Math.min(STRIP, body - y));
        }
        // The bottom edge is always taken from v = 130, right after the top part on the sheet.
        panel(graphics, body, BODY + 110, BOTTOM);
        // Frame behind the cover's icon.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SHEET, this.left + 6, this.top + 18, 200f, 0f, 18, 18, 256, 256);
    }

    private void panel(final GuiGraphicsExtractor graphics, final int y, final int v, final int h) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, SHEET, this.left, this.top + y, 0f, v, WIDTH, h, 256, 256);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(this.font, Component.translatable("gui.belvatix.cover_settings"),
                this.left + 8, this.top + 4, TITLE, false);
        graphics.item(this.icon, this.left + 7, this.top + 19);
        graphics.text(this.font, this.title, this.left + 30, this.top + 23, TEXT, false);

        for (final Step s : this.steps) {
            final boolean over = s.hit(mouseX, mouseY);
            // Minus sprite at u = 0, plus at u = 11; the hovered row is at v = 161, the plain row
            // at v = 150.
            graphics.blit(RenderPipelines.GUI_TEXTURED, SHEET, s.x(), s.y(),
                    s.by() < 0 ? 0f : BUTTON, over ? 161f : 150f, BUTTON, BUTTON, 256, 256);
        }
        for (int i = 0; i < this.start.rows().size(); i++) {
            final CoverSettings.Row row = this.start.rows().get(i);
            final Component label = Component.translatable(row.label());
            final int x = this.left + 8;
            final int y = this.top + TOP + i * ROW + 4;
            // Space up to the control minus an 8-pixel margin and a 2-pixel gap: 99 pixels before
            // a number row, 96 before a choice row.
            final int room = (row.number() ? 109 : 106) - 8 - 2;
            if (this.font.width(label) <= room) {
                graphics.text(this.font, label, x, y, TEXT, false);
            } else {
                // Trim instead of running into the control, and say what was cut off.
                graphics.text(this.font,
                        this.font.plainSubstrByWidth(label.getString(), room - this.font.width("\u2026")) + "\u2026",
                        x, y, TEXT, false);
                // The full label shows on hover, over the trimmed text's line.
                if (mouseX >= x && mouseX < x + room && mouseY >= y - 1 && mouseY < y + 9) {
                    graphics.setTooltipForNextFrame(this.font, label, mouseX, mouseY);
                }
            }
        }
        if (this.tag != null) {
            graphics.text(this.font, Component.translatable("gui.belvatix.cover_settings.tag"),
                    this.left + 8, this.top + TOP + this.start.rows().size() * ROW + 4, TEXT, false);
        }
    }

    /** Opening a cover's settings does not pause the game. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
