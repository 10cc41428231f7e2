/*
 * Lets the player pick which knapping recipe to arm, from the list Knapping.choices builds out of
 * the client's cached recipe map. init computes the panel geometry and column count from the
 * screen width and number of choices, and the hit tests (cardX, cardY, cardAt) and both render
 * passes read those shared fields. extractBackground draws the framed, tiled panel, and
 * extractRenderState draws the cards, help lines and hover tooltip on top. A right click on a card
 * or a key from 1 to 9 reaches pick, which either buzzes and stays open for an unaffordable recipe
 * or sends the choice to the server and closes.
 */
package com.belvatix.client.knapping;

import com.belvatix.client.index.MouseButtons;
import com.belvatix.knapping.KnapKind;
import com.belvatix.knapping.Knapping;
import com.belvatix.knapping.KnappingNet;
import com.belvatix.knapping.KnappingRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The knapping pick screen: a panel tiled from the sheet texture, one card per recipe the
 * player may knap (marked when armed, highlighted when hovered, dimmed when unaffordable),
 * with a tooltip naming each result. Right-click a card or press 1-9 to choose.
 */
public class KnappingScreen extends Screen {

    private static final Identifier STONE_SHEET =
            Identifier.fromNamespaceAndPath("belvatix", "textures/gui/knapping.png");
    private static final Identifier CLAY_SHEET =
            Identifier.fromNamespaceAndPath("belvatix", "textures/gui/knapping_clay.png");
    /** The sheet for this screen's kind (both share one layout). */
    private Identifier sheet() {
        // Any kind other than CLAY draws from the stone sheet.
        return kind == KnapKind.CLAY ? CLAY_SHEET : STONE_SHEET;
    }
    // Shared sheet layout: the pane tile at the origin, the card frame beside it.
    private static final int SHEET_W = 160, SHEET_H = 116;
    /**
     * Each drawn pane tile samples a source region twice its size, so a 32 px tile reads 64 texels
     * of the sheet.
     */
    private static final int TILE = 32;
    /**
     * The card blit doubles these, reading the frame at u 64 with a 96 by 116 region, which ends
     * exactly at the sheet's 160 by 116 bounds.
     */
    private static final int CARD_U = 32, CARD_W = 48, CARD_H = 58, GAP = 4;
    private static final int PAD = 8, TITLE_H = 14;
    /**
     * Upper bound on columns; the perRow field starts at this value and is replaced in init.
     */
    private static final int PER_ROW = 6;
    /**
     * Colors are ARGB with full alpha.
     */
    private static final int TEXT = 0xFF2A2622;
    private static final int TEXT_DIM = 0xFF6A645C;
    private static final int BORDER = 0xFF242220;
    private static final int BORDER_LIGHT = 0xFFB4ACA0;

    private final KnapKind kind;
    /**
     * Stays empty until init runs and is rebuilt on every init.
     */
    private List<RecipeHolder<KnappingRecipe>> choices = List.of();
    /**
     * Cleared before refilling in init so a repeated init does not append duplicate lines.
     */
    private final List<FormattedCharSequence> help = new ArrayList<>();
    /**
     * Written only by init and read by rendering and hit testing, so layout and clicks always
     * agree.
     */
    private int left, top, panelW, panelH;
    private int perRow = 6;

    public KnappingScreen(KnapKind kind) {
        super(Component.translatable(kind.titleKey()));
        this.kind = kind;
    }

    /** Open for the player's held kind, falling back to rock. */
    public static void open() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Knapping.kind may give null, which the next line turns into ROCK.
        KnapKind kind = player == null ? null : Knapping.kind(player);
        Minecraft.getInstance().gui.setScreen(
                new KnappingScreen(kind == null ? KnapKind.ROCK : kind));
    }

    @Override
    protected void init() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player the list is empty, so the screen closes at once.
        choices = player == null ? List.of() : Knapping.choices(player, KnappingClient.recipes());
        if (choices.isEmpty()) {
            if (player != null) player.sendOverlayMessage(
                    Component.translatable("message.belvatix.knapping_nothing"));
            // Returning here leaves the layout fields uncomputed; the screen is closing anyway.
            onClose();
            return;
        }

        // Responsive columns: fill the width (up to 6), never more than needed — a lone choice
        // stays a centered card (rows center via cardX).
        perRow = columnsFor(width);
        // With 7 choices and perRow 6 this gives 6 columns and (7 + 5) / 6 = 2 rows.
        int columns = Math.min(perRow, choices.size());
        int rows = (choices.size() + perRow - 1) / perRow;
        // The panel is at least min(150, width minus 8) wide and grows to fit its columns: 6
        // columns need 16 + 288 + 20 = 324.
        panelW = Math.max(Math.min(150, width - PAD), PAD * 2 + columns * CARD_W + (columns - 1) * GAP);
        help.clear();
        help.addAll(font.split(Component.translatable(kind.helpKey()), panelW - PAD * 2));
        // The minus and plus GAP cancel; for 2 rows and 2 help lines the height is 8 + 14 + 124 +
        // 18 + 8 = 172.
        panelH = PAD + TITLE_H + rows * (CARD_H + GAP) - GAP + GAP + help.size() * 9 + PAD;
        // Clamping to 4 keeps the panel's corner on screen when the panel is larger than the
        // screen.
        left = Math.max(4, (width - panelW) / 2);
        top = Math.max(4, (height - panelH) / 2);
    }

    /**
     * Columns that fit this width, leaving the panel padding and the screen margin, clamped
     * to between one and {@link #PER_ROW}.
     */
    static int columnsFor(int screenWidth) {
        // A width of 320 gives (320 − 16 − 8 + 4) / 52 = 5 columns; 400 gives 7, clamped to 6.
        return Math.clamp(
                (screenWidth - PAD * 2 - 8 + GAP) / (CARD_W + GAP), 1, PER_ROW);
    }

    private int cardX(int i) {
        // Each row is centered, so a short last row sits in the middle.
        int row = i / perRow;
        // Only the last row can be short. With 7 choices, index 6 is alone in row 1, so its 48 px
        // row is centered in the panel.
        int inRow = Math.min(perRow, choices.size() - row * perRow);
        int rowW = inRow * CARD_W + (inRow - 1) * GAP;
        return left + (panelW - rowW) / 2 + (i % perRow) * (CARD_W + GAP);
    }

    private int cardY(int i) {
        return top + PAD + TITLE_H + (i / perRow) * (CARD_H + GAP);
    }

    private int cardAt(double mouseX, double mouseY) {
        for (int i = 0; i < choices.size(); i++) {
            int x = cardX(i), y = cardY(i);
            // Bounds are half-open, so adjacent cards never both claim a pixel; the first hit wins
            // and -1 means none.
            if (mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H) return i;
        }
        return -1;
    }

    private boolean affordable(RecipeHolder<KnappingRecipe> choice) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Checked afresh on each call, so affordability tracks the inventory while the screen is
        // open.
        return player != null && Knapping.canKnap(player, choice.value());
    }

    // -- Rendering --

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Frame first (spills 2px around the panel), then the tiled pane.
        graphics.fill(left - 2, top - 2, left + panelW + 2, top + panelH + 2, BORDER);
        // A one-pixel light line along the top edge, inside the dark frame; the tiles then cover
        // the rest.
        graphics.fill(left - 1, top - 1, left + panelW + 1, top, BORDER_LIGHT);
        for (int y = 0; y < panelH; y += TILE) {
            for (int x = 0; x < panelW; x += TILE) {
                // Tiles on the right and bottom edges are clipped, and their source region shrinks
                // with them, so the texture is cut, not stretched.
                int w = Math.min(TILE, panelW - x), h = Math.min(TILE, panelH - y);
                graphics.blit(RenderPipelines.GUI_TEXTURED, sheet(),
                        left + x, top + y, 0, 0, w, h, w * 2, h * 2, SHEET_W, SHEET_H);
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, title, left + PAD, top + PAD, TEXT, false);

        int hovered = cardAt(mouseX, mouseY);
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player this is null and no card is marked, since equals(null) is false.
        Identifier armed = player == null ? null : Knapping.armed(player).id();
        for (int i = 0; i < choices.size(); i++) {
            RecipeHolder<KnappingRecipe> choice = choices.get(i);
            KnappingRecipe recipe = choice.value();
            int x = cardX(i), y = cardY(i);
            boolean ok = affordable(choice);

            graphics.blit(RenderPipelines.GUI_TEXTURED, sheet(), x, y,
                    CARD_U * 2, 0, CARD_W, CARD_H, CARD_W * 2, CARD_H * 2, SHEET_W, SHEET_H);
            // The armed recipe gets a gold strip across the top of its card.
            if (choice.id().identifier().equals(armed)) {
                graphics.fill(x + 2, y + 2, x + CARD_W - 2, y + 4, 0xFFE0B040);
            }
            // Hover highlight appears only on affordable cards.
            if (ok && i == hovered) {
                graphics.fill(x + 2, y + 2, x + CARD_W - 2, y + CARD_H - 2, 0x40FFFFFF);
            }
            ItemStack result = recipe.result().create();
            graphics.item(result, x + (CARD_W - 16) / 2, y + 6);
            List<FormattedCharSequence> name = font.split(result.getHoverName(), CARD_W - 4);
            // The result name is cut to at most two wrapped lines to fit above the price.
            for (int l = 0; l < Math.min(2, name.size()); l++) {
                graphics.centeredText(font, name.get(l), x + CARD_W / 2, y + 25 + l * 9,
                        ok ? TEXT : TEXT_DIM);
            }
            // The price, centered at the bottom of the card.
            graphics.centeredText(font,
                    Component.translatable(kind.costKey(), recipe.cost()),
                    x + CARD_W / 2, y + CARD_H - 11, ok ? 0xFF5A4A2A : 0xFF8A3A2A);
            // Drawn after the card's contents so the dark overlay dims them.
            if (!ok) graphics.fill(x + 2, y + 2, x + CARD_W - 2, y + CARD_H - 2, 0x70302C28);
            // Number labels only on the first nine cards, matching keys 1 to 9.
            if (i < 9) graphics.text(font, String.valueOf(i + 1), x + 4, y + 4,
                    TEXT_DIM, false);
        }

        // Help text below the cards.
        int helpY = top + PAD + TITLE_H
                + ((choices.size() + perRow - 1) / perRow) * (CARD_H + GAP) - GAP + GAP;
        // helpY repeats init's height formula, so the help lines land inside the panel.
        for (int l = 0; l < help.size(); l++) {
            graphics.text(font, help.get(l), left + PAD, helpY + l * 9,
                    TEXT_DIM, false);
        }

        if (hovered >= 0) {
            KnappingRecipe recipe = choices.get(hovered).value();
            List<Component> lines = new ArrayList<>();
            lines.add(recipe.result().create().getHoverName());
            // The duration is divided by 20 and printed with one decimal, so 30 shows as 1.5;
            // Locale.ROOT keeps the decimal point a dot.
            lines.add(Component.translatable(kind.takesKey(), recipe.cost(),
                    String.format(Locale.ROOT, "%.1f", recipe.duration() / 20.0))
                    .withStyle(ChatFormatting.GRAY));
            // Unaffordable recipes get an extra red line explaining the shortfall.
            if (!affordable(choices.get(hovered))) {
                lines.add(Component.translatable(kind == KnapKind.CLAY
                        ? "gui.belvatix.shaping_short" : "gui.belvatix.knapping_short").withStyle(ChatFormatting.RED));
            }
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    // -- Input --

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int i = cardAt(event.x(), event.y());
        // A right click picks. Other clicks fall through to the default handling.
        if (i >= 0 && MouseButtons.isRight(event.button())) {
            pick(i);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // KEY_1 to KEY_9 are consecutive codes. Keys below 1 give a negative index and
        // are ignored.
        int i = event.key() - InputConstants.KEY_1;
        // Bounded by the choice count, so with 3 choices keys 4 to 9 fall through to the default
        // handling.
        if (i >= 0 && i < Math.min(9, choices.size())) {
            pick(i);
            return true;
        }
        return super.keyPressed(event);
    }

    private void pick(int i) {
        RecipeHolder<KnappingRecipe> choice = choices.get(i);
        Minecraft minecraft = Minecraft.getInstance();
        if (!affordable(choice)) {
            // The kind's strike sound at pitch 0.6 signals the refusal.
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(kind.strike, 0.6f));
            return; // stay open
        }
        // Only the recipe id is sent; the armed mark drawn on cards comes from Knapping.armed, not
        // from this call.
        KnappingNet.CHOOSE.sendToServer(new KnappingNet.Choose(Optional.of(choice.id().identifier())));
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                kind == KnapKind.CLAY ? SoundEvents.MUD_PLACE : SoundEvents.STONE_PLACE, 1.2f));
        onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the player picks.
        return false;
    }
}
