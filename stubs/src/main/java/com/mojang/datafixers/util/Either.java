// Stand-in for the host: Either, written from the mod's calls.
package com.mojang.datafixers.util;

public class Either {
}
