// Stand-in for the host: Quadrant, written from the mod's calls.
package com.mojang.math;

public class Quadrant {
}
