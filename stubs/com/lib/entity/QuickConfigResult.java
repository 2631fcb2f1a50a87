// Stand-in for the vendor SDK's entity: the screen place of a device found by Wi-Fi quick config: offsets and a random quadrant.
package com.lib.entity;

import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

import java.util.Random;

public class QuickConfigResult {
    private static final Random RANDOM = new Random();

    private final int x;
    private final int y;
    private final boolean cross = RANDOM.nextBoolean();
    private final boolean vertical = RANDOM.nextBoolean();
    private SDK_CONFIG_NET_COMMON_V2 common;

    public QuickConfigResult(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Left of the centre (else right). */
    public boolean isCross() {
        return cross;
    }

    /** Above the centre (else below). */
    public boolean isVertical() {
        return vertical;
    }

    public SDK_CONFIG_NET_COMMON_V2 getCommon() {
        return common;
    }

    public void setCommon(SDK_CONFIG_NET_COMMON_V2 common) {
        this.common = common;
    }

    // Two places are the same when their offsets are.
    @Override
    public boolean equals(Object o) {
        return o instanceof QuickConfigResult && x == ((QuickConfigResult) o).x && y == ((QuickConfigResult) o).y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
