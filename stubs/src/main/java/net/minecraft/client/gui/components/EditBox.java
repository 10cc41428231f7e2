// Stand-in for the host: a one-line text field with a cursor, max length, responder and hint.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this(font, x, y, width, height, null, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) {
            this.value = previous.value;
            this.cursor = previous.cursor;
            this.maxLength = previous.maxLength;
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.value = next;
        this.cursor = next.length();
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getCursorPosition() {
        return cursor;
    }

    /**
     * The select flag is ignored because this stub keeps no selection, unlike the real field,
     * which extends the selection when it is true.
     */
    public void moveCursorToEnd(boolean select) {
        cursor = value.length();
    }

    public void moveCursorToStart(boolean select) {
        cursor = 0;
    }

    /**
     * Only line breaks are stripped here, whereas the real field also drops other characters it
     * does not allow and applies its own filter.
     */
    public void insertText(String text) {
        if (!editable) return;
        String clean = text.replace("\n", "").replace("\r", "");
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (clean.length() > room) clean = clean.substring(0, room);
        value = value.substring(0, cursor) + clean + value.substring(cursor);
        cursor += clean.length();
        changed();
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        switch (event.key()) {
            case 42 -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 76 -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 80 -> cursor = Math.max(0, cursor - 1);
            case 79 -> cursor = Math.min(value.length(), cursor + 1);
            case 74 -> cursor = 0;
            case 77 -> cursor = value.length();
            // Ctrl+V pastes the clipboard.
            case 25 -> {
                if ((event.modifiers() & KeyEvent.CONTROL) == 0) return false;
                insertText(net.minecraft.client.Minecraft.getInstance().keyboardHandler.getClipboard());
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || Character.isISOControl(event.codepoint())) return false;
        insertText(event.codepointAsString());
        return true;
    }

    /**
     * Always puts the cursor at the end, unlike the real field, which places it at the character
     * under the mouse.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
        cursor = value.length();
    }

    /**
     * Prints the value in brackets, with an underscore while focused, instead of drawing the real
     * field's box, scrolling text and blinking cursor.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null && !isFocused()) graphics.text(font, hint, getX(), getY(), 0xFF808080, false);
        else graphics.text(font, (bordered ? "[" : "") + value + (isFocused() ? "_" : "") + (bordered ? "]" : ""), getX(), getY(), textColor, false);
    }
}
