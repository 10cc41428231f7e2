// Stand-in for the host: JsonOps, written from the mod's calls.
package com.mojang.serialization;

public class JsonOps {
}
