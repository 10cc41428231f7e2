package com.belvatix.lib.settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * Factories for the built-in {@link SettingType}s, and for building your own: {@link #adapter}
 * wraps a pair of plain text functions, {@link #codec} wraps a Mojang {@code Codec} for anything
 * richer than a flat text file can hold.
 */
public final class SettingTypes {

	public static final SettingType<Boolean> BOOLEAN = new SettingType<>() {
		
		@Override public Kind kind() {
			return Kind.BOOLEAN;
		}

		@Override
		public Boolean fromToml(Object raw) throws SettingException {
			if (raw instanceof Boolean b) return b;
			if (raw instanceof String s) {
				// Lowercased with Locale.ROOT so the match does not depend on the system locale.
				// Case and surrounding spaces are ignored, so " ON " reads as true.
				String t = s.trim().toLowerCase(java.util.Locale.ROOT);
				if (t.equals("true") || t.equals("on") || t.equals("yes")) return true;
				if (t.equals("false") || t.equals("off") || t.equals("no")) return false;
			}
			throw new SettingException("expected true or false, found " + Toml.literal(raw));
		}

		@Override public Object toToml(Boolean value) {
			return value;
		}

		@Override public java.util.List<Boolean> choices() {
			return java.util.List.of(true, false);
		}
	};
	
	/**
	 * Whole numbers from {@code min} to {@code max}, inclusive. Values outside the range are
	 * clamped to it by {@link SettingType#correct}.
	 */
	public static SettingType<Integer> integer(int min, int max) {
		if (min > max) throw new IllegalArgumentException("min > max");
		return new SettingType<>() {
			
			@Override public Kind kind() {
				return Kind.INTEGER;
			}

			@Override public Integer fromToml(Object raw) throws SettingException {
				// The value is read as a long and saturated to the int range before correct()
				// clamps it to min..max. For example, 5000000000 becomes 2147483647 instead of
				// wrapping round to an unrelated int.
				long value = wholeNumber(raw);
				return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
			}

			@Override public Object toToml(Integer value) {
				// Widened to long, so int and long settings hand the writer the same number type.
				return (long) value;
			}

			@Override public Integer correct(Integer value) {
				return Math.max(min, Math.min(max, value));
			}

			@Override public java.util.List<String> describe() {
				return java.util.List.of("Range: " + min + " ~ " + max);
			}
		};
	}

	/** {@link #integer} for values that do not fit thirty-two bits. */
	public static SettingType<Long> longInteger(long min, long max) {
		if (min > max) throw new IllegalArgumentException("min > max");
		return new SettingType<>() {
			
			@Override public Kind kind() {
				return Kind.INTEGER;
			}

			@Override public Long fromToml(Object raw) throws SettingException {
				return wholeNumber(raw);
			}

			@Override public Object toToml(Long value) {
				return value;
			}

			@Override public Long correct(Long value) {
				return Math.max(min, Math.min(max, value));
			}

			@Override public java.util.List<String> describe() {
				return java.util.List.of("Range: " + min + " ~ " + max);
			}
		};
	}

	/** A number with a fraction part, from {@code min} to {@code max}, inclusive. */
	public static SettingType<Double> decimal(double min, double max) {
		// Written as a negated <= so that a NaN bound is rejected as well, since every comparison
		// with NaN is false.
		if (!(min <= max)) throw new IllegalArgumentException("min > max");
		return new SettingType<>() {
			
			@Override public Kind kind() {
				return Kind.DECIMAL;
			}

			@Override public Double fromToml(Object raw) throws SettingException {
				if (raw instanceof Number n) return n.doubleValue();
				if (raw instanceof String s) try {
					return Double.parseDouble(s.trim());
				} catch (NumberFormatException ignored) {
				}
				throw new SettingException("expected a number, found " + Toml.literal(raw));
			}

			@Override public Object toToml(Double value) {
				return value;
			}

			@Override public Double correct(Double value) {
				// NaN is passed through unchanged so check() can report it; infinities are clamped
				// to the range like any other value.
				return value.isNaN() ? value : Math.max(min, Math.min(max, value));
			}

			@Override public @Nullable String check(Double value) {
				return value.isNaN() ? "not a number" : null;
			}

			@Override public java.util.List<String> describe() {
				return java.util.List.of("Range: " + Toml.literal(min) + " ~ " + Toml.literal(max));
			}
		};
	}

	private static long wholeNumber(Object raw) throws SettingException {
		// Only these integral boxes are widened; any other Number type falls through to the error.
		if (raw instanceof Long || raw instanceof Integer || raw instanceof Short || raw instanceof Byte) return ((Number) raw).longValue();
		// A double is accepted only if it is whole, so 3.0 reads as 3 and 2.5 is rejected. Values
		// at or beyond ±2^63 saturate to the long bounds, e.g. 1e19 gives Long.MAX_VALUE.
		if (raw instanceof Double d && !d.isNaN() && !d.isInfinite() && d == Math.rint(d)) return d >= 9.223372036854775808E18 ? Long.MAX_VALUE
				: d <= -9.223372036854775808E18 ? Long.MIN_VALUE : (long) (double) d;
		if (raw instanceof String s) try {
			// Text is read as a decimal long; text that overflows a long ends in the
			// SettingException below.
			return Long.parseLong(s.trim());
		} catch (NumberFormatException ignored) {
		}
		throw new SettingException("expected a whole number, found " + Toml.literal(raw));
	}

	/** Free text of any shape. */
	public static final SettingType<String> TEXT = text((Pattern) null, null);

	/**
	 * Text that, if {@code pattern} is given, must match it; {@code description} words that
	 * requirement in messages, else the pattern itself is shown.
	 */
	public static SettingType<String> text(@Nullable Pattern pattern, @Nullable String description) {
		return new SettingType<>() {
			
			@Override public Kind kind() {
				return Kind.TEXT;
			}

			@Override public String fromToml(Object raw) throws SettingException {
				if (raw instanceof String s) return s;
				// A boolean or number in the file is taken as its literal text, so name = 42 reads
				// as "42".
				if (raw instanceof Boolean || raw instanceof Number) return Toml.literal(raw);
				throw new SettingException("expected text, found " + Toml.literal(raw));
			}

			@Override public Object toToml(String value) {
				return value;
			}

			@Override public @Nullable String check(String value) {
				// matches() requires the whole value to fit the pattern, not just a part of it.
				if (pattern != null && !pattern.matcher(value).matches())
					return "\"" + value + "\" is not " + (description != null ? description : "in the form " + pattern.pattern());
				return null;
			}

			@Override public java.util.List<String> describe() {
				if (pattern == null) return java.util.List.of();
				return java.util.List.of(description != null ? "Must be " + description : "Must match " + pattern.pattern());
			}

			@Override public String toText(String value) {
				return value;
			}

			@Override public String fromText(String text) {
				return text;
			}
		};
	}

	/** Free text that must match {@code regex}, worded as {@code description}. */
	public static SettingType<String> text(String regex, String description) {
		return text(Pattern.compile(regex), description);
	}

	/**
	 * A registry-style id such as {@code "minecraft:stone"}, the namespace being optional.
	 * Checked by its {@code namespace:path} shape only, not against any registry.
	 */
	public static final SettingType<String> ID = text(Pattern.compile("([a-z0-9_.-]+:)?[a-z0-9_./-]+"), "an id like \"minecraft:stone\"");

	/** {@code #RRGGBB}, or {@code #AARRGGBB} if {@code alpha}; without alpha the colour is always opaque. */
	public static SettingType<Integer> colour(boolean alpha) {
		return new SettingType<>() {
			
			@Override public Kind kind() {
				return Kind.COLOUR;
			}

			@Override public Integer fromToml(Object raw) throws SettingException {
				// (int) keeps the low 32 bits. With alpha, a bare 0xFF8800 therefore has alpha 0;
				// without alpha, correct() makes it opaque.
				if (raw instanceof Long || raw instanceof Integer) return (int) ((Number) raw).longValue();
				if (raw instanceof String s) return parseColour(s);
				throw new SettingException("expected a colour like \"#FF8800\", found " + Toml.literal(raw));
			}

			@Override public Object toToml(Integer value) {
				// Written as text, so the file holds "#RRGGBB" and not a bare number.
				return toText(value);
			}

			@Override public Integer correct(Integer value) {
				// Forces the alpha byte to FF, e.g. 0x00FF8800 becomes 0xFFFF8800.
				return alpha ? value : value | 0xFF000000;
			}

			@Override public java.util.List<String> describe() {
				return java.util.List.of(alpha ? "A colour: \"#AARRGGBB\" or \"#RRGGBB\"" : "A colour: \"#RRGGBB\"");
			}

			@Override public String toText(Integer value) {
				// %08X prints a negative int as its unsigned bit pattern, e.g. 0xFFFF8800 prints
				// as "#FFFF8800". Without alpha, that byte is masked off before printing.
				return alpha ? String.format(java.util.Locale.ROOT, "#%08X", value) : String.format(java.util.Locale.ROOT, "#%06X", value & 0xFFFFFF);
			}

			@Override public Integer fromText(String text) throws SettingException {
				return parseColour(text);
			}
		};
	}

	public static int parseColour(String text) throws SettingException {
		String t = text.trim();
		if (t.startsWith("#")) t = t.substring(1);
		else if (t.startsWith("0x") || t.startsWith("0X")) t = t.substring(2);
		// The three-digit shorthand is expanded before the length check, so "F80" becomes
		// "FF8800". A four-digit form is not expanded and is rejected.
		if (t.length() == 3) t = "" + t.charAt(0) + t.charAt(0) + t.charAt(1) + t.charAt(1) + t.charAt(2) + t.charAt(2);
		// The digit check also rejects the '+' and '-' signs that Long.parseLong would otherwise
		// accept.
		if ((t.length() == 6 || t.length() == 8) && t.chars().allMatch(c -> Character.digit(c, 16) >= 0)) {
			// Parsed as a long because eight hex digits such as FFFFFFFF overflow a signed int.
			long value = Long.parseLong(t, 16);
			// Six digits are made opaque; eight digits are read as AARRGGBB as they stand.
			return (int) (t.length() == 6 ? value | 0xFF000000L : value);
		}
		throw new SettingException("\"" + text + "\" is not a colour like \"#FF8800\"");
	}

	/** One of an {@code enum}'s constants, written as its {@code name()} and read ignoring case. */
	public static <E extends Enum<E>> SettingType<E> choice(Class<E> type) {
		E[] constants = type.getEnumConstants();
		return new SettingType<>() {
			
			@Override public Kind kind() {
				return Kind.CHOICE;
			}

			@Override public E fromToml(Object raw) throws SettingException {
				if (raw instanceof String s)
					for (E e : constants) if (e.name().equalsIgnoreCase(s.trim())) return e;
				throw new SettingException(Toml.literal(raw) + " is not one of " + names());
			}

			@Override public Object toToml(E value) {
				return value.name();
			}

			@Override public java.util.List<String> describe() {
				return java.util.List.of("One of: " + names());
			}

			@Override public java.util.List<E> choices() {
				return java.util.List.of(constants);
			}

			@Override public String toText(E value) {
				return value.name();
			}

			@Override public E fromText(String text) throws SettingException {
				// fromToml already accepts a String, so text goes through the same lookup.
				return fromToml(text);
			}

			private String names() {
				return String.join(", ", java.util.Arrays.stream(constants).map(Enum::name).toList());
			}
		};
	}

	/**
	 * A list of another setting's type, written as a TOML array. A lone value is read as a list of
	 * one. Each entry is {@linkplain SettingType#correct cleaned up} and checked on its own; an entry
	 * that cannot be read or fails its check rejects the whole list, naming that entry.
	 */
	public static <E> SettingType<java.util.List<E>> list(SettingType<E> element) {
		return list(element, 0, Integer.MAX_VALUE);
	}

	/**
	 * {@link #list}, with a lower bound and an upper one on how many entries there may be. Too few
	 * entries fail the check; entries past the upper bound are dropped.
	 */
	public static <E> SettingType<java.util.List<E>> list(SettingType<E> element, int minSize, int maxSize) {
		return new SettingType<>() {
			
			@Override public Kind kind() {
				return Kind.LIST;
			}

			@Override public java.util.List<E> fromToml(Object raw) throws SettingException {
				java.util.List<?> items = raw instanceof java.util.List<?> l ? l : java.util.List.of(raw);
				java.util.List<E> out = new java.util.ArrayList<>();
				for (Object item : items) {
					E value;
					try {
						// Each entry is corrected before it is checked, so an out-of-range number
						// is clamped, not rejected; only a failed read or a failed check rejects
						// the list.
						value = element.correct(element.fromToml(item));
					} catch (SettingException e) {
						throw new SettingException("list entry " + Toml.literal(item) + ": " + e.getMessage());
					}
					String problem = element.check(value);
					if (problem != null) throw new SettingException("list entry " + Toml.literal(item) + ": " + problem);
					out.add(value);
				}
				// No size limit is applied here; trimming to maxSize happens in correct().
				return java.util.List.copyOf(out);
			}

			@Override public Object toToml(java.util.List<E> value) {
				java.util.List<Object> out = new java.util.ArrayList<>();
				for (E e : value) out.add(element.toToml(e));
				return out;
			}

			@Override public java.util.List<E> correct(java.util.List<E> value) {
				java.util.List<E> out = new java.util.ArrayList<>();
				// Keeps the first maxSize entries, e.g. with maxSize 3 a five-entry list keeps
				// entries 1 to 3.
				for (E e : value) if (out.size() < maxSize) out.add(element.correct(e));
				return java.util.List.copyOf(out);
			}

			@Override public @Nullable String check(java.util.List<E> value) {
				// The size is checked before the entries, so a short list reports only its length.
				if (value.size() < minSize) return "needs at least " + minSize + " entries";
				for (E e : value) {
					String problem = element.check(e);
					if (problem != null) return problem;
				}
				return null;
			}

			@Override public java.util.List<String> describe() {
				java.util.List<String> out = new java.util.ArrayList<>();
				for (String line : element.describe()) out.add("Each entry: " + line);
				return out;
			}

			@Override public String toText(java.util.List<E> value) {
				java.util.List<String> parts = new java.util.ArrayList<>();
				for (E e : value) parts.add(element.toText(e));
				return String.join(", ", parts);
			}

			/** Accepts either a comma-separated line or a bracketed array. */
			@Override public java.util.List<E> fromText(String text) throws SettingException {
				String t = text.trim();
				// A leading '[' hands the whole text to the interface's default reading, and
				// correct() then trims the result to maxSize.
				if (t.startsWith("[")) return correct(SettingType.super.fromText(t));
				java.util.List<E> out = new java.util.ArrayList<>();
				if (t.isEmpty()) return java.util.List.of();
				// In this form an entry cannot itself contain a comma. Empty pieces, as in "a,,b",
				// are skipped.
				for (String part : t.split(",")) {
					if (part.isBlank()) continue;
					E value = element.correct(element.fromText(part.trim()));
					String problem = element.check(value);
					if (problem != null) throw new SettingException(problem);
					out.add(value);
				}
				return java.util.List.copyOf(out);
			}
		};
	}

	/**
	 * A type this library has no opinion about, as two text functions; the value is stored as text.
	 * An exception from {@code parse} becomes a {@link SettingException}.
	 */
	public static <T> SettingType<T> adapter(Function<String, T> parse, Function<T, String> write) {
		return new SettingType<>() {

			@Override public Kind kind() {
				return Kind.CUSTOM;
			}

			@Override public T fromToml(Object raw) throws SettingException {
				// Only text is accepted from the file, matching toToml, which always writes text.
				if (raw instanceof String s) return fromText(s);
				throw new SettingException("expected text, found " + Toml.literal(raw));
			}

			@Override public Object toToml(T value) {
				return write.apply(value);
			}

			@Override public String toText(T value) {
				return write.apply(value);
			}

			@Override public T fromText(String text) throws SettingException {
				try {
					// parse sees trimmed text; any RuntimeException it throws becomes a
					// SettingException carrying its message, or else a generic one.
					return parse.apply(text.trim());
				} catch (RuntimeException e) {
					throw new SettingException(e.getMessage() != null ? e.getMessage() : "\"" + text + "\" cannot be read");
				}
			}
		};
	}

	/**
	 * A structured type from a Mojang {@code Codec}. The file holds the codec's own JSON shape,
	 * turned into TOML values: arrays become lists, objects become tables, the rest becomes text,
	 * booleans or numbers.
	 *
	 * @param codec a codec that works with plain JSON, without registry access
	 */
	public static <T> SettingType<T> codec(com.mojang.serialization.Codec<T> codec) {
		return new SettingType<>() {
			
			@Override public Kind kind() {
				return Kind.CUSTOM;
			}

			@Override public T fromToml(Object raw) throws SettingException {
				com.mojang.serialization.DataResult<T> result = codec.parse(com.mojang.serialization.JsonOps.INSTANCE, toJson(raw));
				// An error is reported even when the codec also offers a partial result, so
				// partial values are never used.
				java.util.Optional<com.mojang.serialization.DataResult.Error<T>> error = result.error();
				if (error.isPresent()) throw new SettingException(error.get().message());
				return result.getOrThrow();
			}

			@Override public Object toToml(T value) {
				// An encoding failure surfaces as an unchecked IllegalStateException.
				return fromJson(codec.encodeStart(com.mojang.serialization.JsonOps.INSTANCE, value).getOrThrow(IllegalStateException::new));
			}

			/** Compared by what they write out, so equal content reads as equal whatever instance it is in. */
			@Override public boolean same(T a, T b) {
				// equals() is tried first, and only on a mismatch are both values encoded and
				// compared.
				return a.equals(b) || toToml(a).equals(toToml(b));
			}
		};
	}

	static JsonElement toJson(Object raw) {
		if (raw instanceof Boolean b) return new JsonPrimitive(b);
		if (raw instanceof Number n) return new JsonPrimitive(n);
		if (raw instanceof String s) return new JsonPrimitive(s);
		if (raw instanceof java.util.List<?> list) {
			JsonArray out = new JsonArray();
			for (Object o : list) out.add(toJson(o));
			return out;
		}
		if (raw instanceof Map<?, ?> map) {
			JsonObject out = new JsonObject();
			// Map keys of any type become their String.valueOf text.
			map.forEach((k, v) -> out.add(String.valueOf(k), toJson(v)));
			return out;
		}
		// Any other value, null included, becomes JSON null.
		return JsonNull.INSTANCE;
	}

	static Object fromJson(JsonElement json) {
		if (json instanceof JsonPrimitive p) {
			if (p.isBoolean()) return p.getAsBoolean();
			if (p.isNumber()) {
				double d = p.getAsDouble();
				String text = p.getAsString();
				// A number stays a long only if its text has no '.', 'e' or 'E', it is whole and
				// its magnitude is below 9e18. So "3" gives 3L, while "3.0" and "1e3" give
				// doubles, and 9223372036854775807 comes back as a double.
				return text.contains(".") || text.contains("e") || text.contains("E") || d != Math.rint(d) || Math.abs(d) >= 9e18 ? (Object) d : p.getAsLong();
			}
			return p.getAsString();
		}
		if (json instanceof JsonArray array) {
			java.util.List<Object> out = new java.util.ArrayList<>();
			for (JsonElement e : array) out.add(fromJson(e));
			return out;
		}
		if (json instanceof JsonObject object) {
			Map<String, Object> out = new LinkedHashMap<>();
			for (var entry : object.entrySet()) out.put(entry.getKey(), fromJson(entry.getValue()));
			return out;
		}
		// JSON null, the only other case, comes back as empty text.
		return "";
	}

	private SettingTypes() {
	}
}
