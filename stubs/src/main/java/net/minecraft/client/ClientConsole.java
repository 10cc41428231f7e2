// Stand-in for the host: the player's keyboard, mouse and aim, as the console's client commands drive them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ViewerPlugins;

public final class ClientConsole {
    /** Key names for the USB/SDL numbering the stand-in takes; letters and digits are worked out. */
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("enter", 40), Map.entry("escape", 41),
            Map.entry("backspace", 42), Map.entry("tab", 43), Map.entry("space", 44), Map.entry("home", 74), Map.entry("pageup", 75),
            Map.entry("delete", 76), Map.entry("end", 77), Map.entry("pagedown", 78), Map.entry("right", 79), Map.entry("left", 80),
            Map.entry("down", 81), Map.entry("up", 82));

    private ClientConsole() {
    }

    /** Runs one client command line (already split); returns false when the word is not one of them. */
    public static boolean run(String[] a, String line) {
        Minecraft mc = Minecraft.getInstance();
        // What the player holds now reaches the client before its input.
        if (mc.player != null && mc.player.mirror() != null) mc.syncHeld();
        // The player acts on a screen already drawn (its layout made) where the mouse rests.
        if (mc.gui.screen() != null) mc.gui.draw((int) mc.mouseHandler.getScaledXPos(mc.getWindow()), (int) mc.mouseHandler.getScaledYPos(mc.getWindow()));
        switch (a[0]) {
            case "key" -> key(mc, a);
            // Escape is 41 in this stub's numbering; the game's GLFW escape is 256.
            case "close" -> mc.gui.keyPressed(new KeyEvent(41, 0, 0));
            case "click" -> {
                need(a, 3, "click X Y [left|middle|right] [shift] [ctrl] [alt]");
                int mods = modifiers(a, 3);
                mc.setModifiers(mods);
                mc.gui.mouseClicked(new MouseButtonEvent(number(a[1]), number(a[2]), button(a, 3), mods));
            }
            case "drag" -> {
                need(a, 5, "drag X1 Y1 X2 Y2 [left|middle|right] [shift]");
                int mods = modifiers(a, 5);
                mc.setModifiers(mods);
                mc.gui.mouseDragged(new MouseButtonEvent(number(a[1]), number(a[2]), button(a, 5), mods), number(a[3]), number(a[4]));
            }
            case "slot" -> slot(mc, a);
            case "scroll" -> {
                need(a, 4, "scroll X Y AMOUNT [shift]");
                // The client's player holds what the server's holds before the wheel turns.
                mc.tick();
                // Shift held in the world is the sneak key: the player crouches while it scrolls.
                boolean crouch = (modifiers(a, 4) & KeyEvent.SHIFT) != 0 && mc.gui.screen() == null && mc.player != null;
                if (crouch) mc.player.setShiftKeyDown(true);
                mc.gui.mouseScrolled(number(a[1]), number(a[2]), number(a[3]));
                if (crouch) mc.player.setShiftKeyDown(false);
            }
            case "type" -> {
                String text = line.strip().substring(Math.min(line.strip().length(), 5));
                text.codePoints().forEach(c -> mc.gui.charTyped(new CharacterEvent(c, 0)));
            }
            case "hover" -> {
                need(a, 3, "hover X Y");
                GuiGraphicsExtractor graphics = mc.gui.draw((int) number(a[1]), (int) number(a[2]));
                System.out.println(graphics.tooltip.isEmpty() ? "No tooltip at " + a[1] + ", " + a[2] : "Tooltip:");
                for (String text : graphics.tooltip) System.out.println("  " + text);
                return true;
            }
            case "widgets" -> {
                widgets(mc);
                return true;
            }
            case "look" -> look(mc, a);
            case "config" -> {
                need(a, 2, "config MODID");
                if (!mc.openConfigScreen(a[1])) throw new IllegalArgumentException("No config screen for mod " + a[1]);
            }
            case "jei" -> {
                need(a, 2, "jei ITEM [uses]");
                Identifier id = Identifier.tryParse(a[1]);
                if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item: " + a[1]);
                mc.gui.setScreen(ViewerPlugins.recipesScreen(new ItemStack(BuiltInRegistries.ITEM.getValue(id)),
                        a.length > 2 && a[2].equals("uses")));
            }
            default -> {
                return false;
            }
        }
        mc.setModifiers(0);
        System.out.println("Screen now: " + (mc.gui.screen() == null ? "none (HUD)" : mc.gui.screen().getClass().getSimpleName()));
        return true;
    }

    private static void need(String[] a, int count, String usage) {
        if (a.length < count) throw new IllegalArgumentException("usage: " + usage);
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + s);
        }
    }

    private static int modifiers(String[] a, int from) {
        int mods = 0;
        for (int i = from; i < a.length; i++) {
            switch (a[i]) {
                case "shift" -> mods |= KeyEvent.SHIFT;
                case "ctrl" -> mods |= KeyEvent.CONTROL;
                case "alt" -> mods |= KeyEvent.ALT;
                default -> {
                }
            }
        }
        return mods;
    }

    /** Mouse buttons: 1 left, 2 middle, 3 right. */
    private static int button(String[] a, int from) {
        for (int i = from; i < a.length; i++) {
            switch (a[i]) {
                case "left" -> {
                    // The game's GLFW buttons differ: 0 left, 1 right, 2 middle, so these numbers
                    // only suit this stub's input.
                    return 1;
                }
                case "middle" -> {
                    return 2;
                }
                case "right" -> {
                    return 3;
                }
                default -> {
                }
            }
        }
        return 1;
    }

    /** A key by the name of a key mapping (its bound key, with its modifier), by name (a, 1, escape...) or by code. */
    private static void key(Minecraft mc, String[] a) {
        need(a, 2, "key NAME|CODE [shift] [ctrl] [alt] [hold|release]");
        String name = a[1];
        int mods = modifiers(a, 2);
        KeyMapping mapping = null;
        for (KeyMapping key : mc.options.keyMappings)
            if (key.getName().equals(name) || key.getName().endsWith("." + name)) mapping = key;
        boolean hold = a[a.length - 1].equals("hold");
        boolean release = a[a.length - 1].equals("release");
        if (mapping != null && (hold || release)) {
            // Held down (as the seam breaker's key is while aiming) until released.
            mapping.setDown(hold);
        } else if (mapping != null && mapping.getKey().getType() == InputConstants.Type.MOUSE) {
            mc.setModifiers(mods);
            mc.gui.mouseClicked(new MouseButtonEvent(mc.mouseHandler.getScaledXPos(mc.getWindow()),
                    mc.mouseHandler.getScaledYPos(mc.getWindow()), mapping.getKey().getValue(), mods));
        } else {
            int code;
            if (mapping != null) {
                code = mapping.getKey().getValue();
                mods |= switch (mapping.getKeyModifier()) {
                    case SHIFT -> KeyEvent.SHIFT;
                    case CONTROL -> KeyEvent.CONTROL;
                    case ALT -> KeyEvent.ALT;
                    case NONE -> 0;
                };
            } else if (KEYS.containsKey(name.toLowerCase(Locale.ROOT))) {
                code = KEYS.get(name.toLowerCase(Locale.ROOT));
            } else if (name.length() == 1 && Character.isLetter(name.charAt(0))) {
                // Letters take 4 to 29, so 'c' gives 4 + 2 = 6; the game's GLFW codes give letters
                // 65 to 90.
                code = 4 + Character.toLowerCase(name.charAt(0)) - 'a';
            } else if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
                // Digits 1 to 9 take 30 to 38 and 0 takes 39 ('7' gives 29 + 7 = 36); GLFW numbers
                // them 48 to 57 from 0.
                code = name.charAt(0) == '0' ? 39 : 29 + name.charAt(0) - '0';
            } else {
                // A bare number is passed as is, so it must be in this stub's numbering, not
                // GLFW's.
                code = (int) number(name);
            }
            mc.gui.keyPressed(new KeyEvent(code, 0, mods));
        }
        // The key mappings' clicks are taken at the next client tick.
        mc.tick();
    }

    /** Clicks a slot of the open menu screen by its number, at its middle. */
    private static void slot(Minecraft mc, String[] a) {
        need(a, 2, "slot N [left|middle|right] [shift]");
        if (!(mc.gui.screen() instanceof AbstractContainerScreen<?> screen)) throw new IllegalArgumentException("No menu screen is open");
        int index = (int) number(a[1]);
        Slot slot = screen.getMenu().slots.stream().filter(s -> s.index == index).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("The menu has no slot " + index));
        int mods = modifiers(a, 2);
        mc.setModifiers(mods);
        mc.gui.mouseClicked(new MouseButtonEvent(screen.getLeftPos() + slot.x + 8, screen.getTopPos() + slot.y + 8, button(a, 2), mods));
        System.out.println("Slot " + index + ": " + describe(slot.getItem()) + "; carried: " + describe(screen.getMenu().getCarried()));
    }

    /** Where the open screen's widgets, drawn text and slots are, to click them. */
    private static void widgets(Minecraft mc) {
        if (mc.gui.screen() == null) throw new IllegalArgumentException("No screen is open");
        for (var child : mc.gui.screen().children())
            if (child instanceof AbstractWidget w && w.visible)
                System.out.println("  " + w.getClass().getSimpleName() + " \"" + w.getMessage().getString() + "\" at " + w.getX() + ", " + w.getY()
                        + " (" + w.getWidth() + "x" + w.getHeight() + ")");
        GuiGraphicsExtractor drawn = mc.gui.draw(0, 0);
        for (int i = 0; i < drawn.texts.size(); i++)
            System.out.println("  text \"" + drawn.texts.get(i) + "\" at " + (int) drawn.textsAt.get(i).x + ", " + (int) drawn.textsAt.get(i).y);
        if (mc.gui.screen() instanceof AbstractContainerScreen<?> screen) {
            StringBuilder empty = new StringBuilder();
            for (Slot slot : screen.getMenu().slots) {
                if (slot.hasItem()) System.out.println("  slot " + slot.index + " at " + (screen.getLeftPos() + slot.x + 8) + ", "
                        + (screen.getTopPos() + slot.y + 8) + ": " + describe(slot.getItem()));
                else empty.append(' ').append(slot.index);
            }
            if (!empty.isEmpty()) System.out.println("  empty slots:" + empty);
        }
    }

    /** Aims at a block face (default: its top), as the crosshair does; "look none" aims at nothing. */
    private static void look(Minecraft mc, String[] a) {
        if (a.length == 2 && a[1].equals("none")) {
            mc.hitResult = null;
            return;
        }
        need(a, 4, "look X Y Z [FACE] | look none");
        BlockPos pos = new BlockPos((int) number(a[1]), (int) number(a[2]), (int) number(a[3]));
        Direction face = a.length > 4 ? Direction.byName(a[4].toLowerCase(Locale.ROOT)) : Direction.UP;
        if (face == null) throw new IllegalArgumentException("Unknown face: " + a[4]);
        mc.hitResult = hitOn(pos, face);
        // The player stands in front of the face, in reach, as for use.
        BlockPos stand = pos.relative(face);
        mc.player.setPos(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        if (mc.player.mirror() != null) mc.player.mirror().setPos(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        System.out.println("Looking at " + mc.level.getBlockState(pos) + " at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                + " (" + face.getName() + ")");
    }

    /** The crosshair's hit on the middle of a block face. */
    public static BlockHitResult hitOn(BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return new BlockHitResult(at, face, pos, false);
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }
}
