// Stand-in for the host: Transformation, written from the mod's calls.
package com.mojang.math;

public class Transformation {
}
