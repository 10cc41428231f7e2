// Stand-in for the host: what a GUI asks to draw; keeps the text (and tooltips) so a screen's content can be printed.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorTypes;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<String> texts = new ArrayList<>();
    /** Where each of the texts was drawn on the screen (its top left), in GUI pixels. */
    public final List<Vector2f> textsAt = new ArrayList<>();
    public final List<String> tooltip = new ArrayList<>();
    public final List<String> items = new ArrayList<>();
    public CursorTypes cursor = CursorTypes.ARROW;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void nextStratum() {
    }

    public void requestCursor(CursorTypes type) {
        this.cursor = type;
    }

    /**
     * Does nothing here, unlike the real method, which clips later drawing to this rectangle, so
     * text drawn outside the rectangle is still recorded in texts.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    /**
     * Fills, gradients, outlines, blits and sprites draw nothing in this stub, where the real
     * methods submit the shape or texture for rendering.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        texts.add(text);
        textsAt.add(pose.transformPosition(new Vector2f(x, y)));
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text != null) text(font, Font.plain(text), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /**
     * Records the count and hover name, for example "3 Apple", instead of drawing the item as the
     * real method does.
     */
    public void item(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) items.add(stack.getCount() + " " + stack.getHoverName().getString());
    }

    public void item(ItemStack stack, int x, int y, int seed) {
        item(stack, x, y);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, String count) {
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, float alpha) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v,
                           int x, int y, int width, int height) {
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
    }

    private void tooltip(List<String> lines) {
        tooltip.clear();
        tooltip.addAll(lines);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip(List.of(text.getString()));
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        tooltip(List.of(text.getString()));
    }

    public void setTooltipForNextFrame(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        tooltip(lines.stream().map(Font::plain).toList());
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, ItemStack stack, int x, int y) {
        tooltip(lines.stream().map(Component::getString).toList());
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        tooltip(lines.stream().map(Component::getString).toList());
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip(lines.stream().map(Component::getString).toList());
    }
}
