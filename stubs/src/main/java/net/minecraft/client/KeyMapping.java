// Stand-in for the host: a named key binding with its default key, modifier, context and category.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    public record Category(Identifier id) {
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));

        public Component label() {
            return Component.translatable("key.category." + id.getNamespace() + "." + id.getPath());
        }
    }

    private final String name;
    private final KeyConflictContext context;
    private final KeyModifier modifier;
    private InputConstants.Key key;
    private final Category category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int code, Category category) {
        this(name, context, modifier, type.getOrCreate(code), category);
    }

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Key key, Category category) {
        this.name = name;
        this.context = context;
        this.modifier = modifier;
        this.key = key;
        this.category = category;
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int code, Category category) {
        this(name, context, KeyModifier.NONE, type, code, category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Key key, Category category) {
        this(name, context, KeyModifier.NONE, key, category);
    }

    public KeyMapping(String name, int code, Category category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, InputConstants.Type.KEYBOARD, code, category);
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public KeyModifier getKeyModifier() {
        return modifier;
    }

    public KeyConflictContext getKeyConflictContext() {
        return context;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean matches(KeyEvent event) {
        return key.getType() != InputConstants.Type.MOUSE && key.getValue() != -1 && key.getValue() == event.key();
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == event.button();
    }

    public boolean isDown() {
        return down;
    }

    /**
     * Unlike the real class, whose setDown only sets the held flag while presses are counted by a
     * separate click call, this stub also counts one click on each change from up to down.
     */
    public void setDown(boolean down) {
        if (down && !this.down) clicks++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /**
     * The real class takes this label from the key's own localized display name; this stub builds
     * a fixed English text from the code and the modifier.
     */
    public Component getTranslatedKeyMessage() {
        int v = key.getValue();
        if (v == -1) return Component.translatable("key.keyboard.unknown");
        if (key.getType() == InputConstants.Type.MOUSE) return Component.translatable("key.mouse", v);
        String text;
        if (v >= 4 && v <= 29) text = String.valueOf((char) ('A' + v - 4));
        else if (v >= 30 && v <= 38) text = String.valueOf((char) ('1' + v - 30));
        else if (v == 39) text = "0";
        else text = switch (v) {
            case 40 -> "Enter";
            case 41 -> "Escape";
            case 42 -> "Backspace";
            case 43 -> "Tab";
            case 44 -> "Space";
            case 74 -> "Home";
            case 75 -> "Page Up";
            case 77 -> "End";
            case 78 -> "Page Down";
            case 79 -> "Right Arrow";
            case 80 -> "Left Arrow";
            case 81 -> "Down Arrow";
            case 82 -> "Up Arrow";
            default -> "Key " + v;
        };
        String mod = switch (modifier) {
            case CONTROL -> "Ctrl + ";
            case SHIFT -> "Shift + ";
            case ALT -> "Alt + ";
            case NONE -> "";
        };
        return Component.literal(mod + text);
    }
}
