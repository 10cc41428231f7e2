// Stand-in for the host: the world's game rules, a map from rule to value.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keep_inventory", false);
    public static final GameRule<Boolean> TNT_EXPLODES = new GameRule<>("tnt_explodes", true);
    public static final GameRule<Boolean> LIMITED_CRAFTING = new GameRule<>("limited_crafting", false);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object value = values.get(rule);
        return value == null ? rule.defaultValue() : (T) value;
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
