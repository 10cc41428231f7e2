// Stand-in for the host: DataResult, written from the mod's calls.
package com.mojang.serialization;

public class DataResult {
}
