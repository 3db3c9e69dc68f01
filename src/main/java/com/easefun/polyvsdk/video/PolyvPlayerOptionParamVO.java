package com.easefun.polyvsdk.video;

/**
 * One option row of the player: its category (1 format, 2 codec, 4 player), name and value.
 */
public class PolyvPlayerOptionParamVO {
    private int type;
    private String name;
    private String value;

    public PolyvPlayerOptionParamVO(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
