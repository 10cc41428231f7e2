// Stand-in for the host: RecordCodecBuilder, written from the mod's calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
