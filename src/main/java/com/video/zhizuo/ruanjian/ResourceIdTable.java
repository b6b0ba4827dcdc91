/*
 * Holds a fixed public array of ten consecutive resource ids.
 */
package com.video.zhizuo.ruanjian;

public final class ResourceIdTable {
    public static final int[] resourceIds = {
        0x7f030214,
        0x7f030215,
        0x7f030216,
        0x7f030217,
        0x7f030218,
        0x7f030219,
        0x7f03021a,
        0x7f03021b,
        0x7f03021c,
        0x7f03021d,
    };
}
