// Stand-in for the host: Codec, written from the mod's calls.
package com.mojang.serialization;

public class Codec<T> {
}
