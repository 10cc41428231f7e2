// Stand-in for the host: components written as JSON text for saves and for the network, and read back.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Stores each component as one string of JSON text, where the game's codec writes nested
     * structured data. This JSON has its own shape: color is an integer and styles are a formats
     * array of enum names, not the game's color names, hex strings or per-style boolean keys.
     */
    public static final Codec<Component> CODEC = Codec.STRING.xmap(ComponentSerialization::fromText, ComponentSerialization::toText);
    /**
     * Sends that JSON as a UTF-8 string of at most 32767 chars, where the game sends the component
     * as NBT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(ComponentSerialization::fromText, ComponentSerialization::toText);

    private ComponentSerialization() {}

    private static String toText(Component c) { return toJson(c).toString(); }

    private static Component fromText(String text) { return fromJson(JsonParser.parseString(text)); }

    private static JsonElement toJson(Component c) {
        JsonObject o = new JsonObject();
        if (c.getContents() instanceof TranslatableContents t) {
            o.addProperty("translate", t.getKey());
            if (t.getFallback() != null) o.addProperty("fallback", t.getFallback());
            JsonArray with = new JsonArray();
            for (Object a : t.getArgs()) {
                if (a instanceof Component ac) with.add(toJson(ac));
                else if (a instanceof Number n) with.add(new JsonPrimitive(n));
                else if (a instanceof Boolean b) with.add(new JsonPrimitive(b));
                else with.add(new JsonPrimitive(String.valueOf(a)));
            }
            if (!with.isEmpty()) o.add("with", with);
        } else {
            o.addProperty("text", c.getContents().resolve());
        }
        if (c instanceof MutableComponent m) {
            if (m.color != null) o.addProperty("color", m.color);
            if (!m.formats.isEmpty()) {
                JsonArray f = new JsonArray();
                for (ChatFormatting cf : m.formats) f.add(cf.name());
                o.add("formats", f);
            }
        }
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component s : c.getSiblings()) extra.add(toJson(s));
            o.add("extra", extra);
        }
        return o;
    }

    private static Component fromJson(JsonElement e) {
        if (e.isJsonPrimitive()) return Component.literal(e.getAsString());
        JsonObject o = e.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                JsonElement a = with.get(i);
                if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber()) {
                    Number n = a.getAsNumber();
                    double d = n.doubleValue();
                    args[i] = d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
                } else if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isBoolean()) {
                    args[i] = a.getAsBoolean();
                } else if (a.isJsonPrimitive()) {
                    args[i] = a.getAsString();
                } else {
                    args[i] = fromJson(a);
                }
            }
            c = Component.translatableWithFallback(o.get("translate").getAsString(),
                    o.has("fallback") ? o.get("fallback").getAsString() : null, args);
        } else {
            c = Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        }
        if (o.has("color")) c.withColor(o.get("color").getAsInt());
        if (o.has("formats")) for (JsonElement f : o.getAsJsonArray("formats")) c.withStyle(ChatFormatting.valueOf(f.getAsString()));
        if (o.has("extra")) for (JsonElement s : o.getAsJsonArray("extra")) c.append(fromJson(s));
        return c;
    }
}
