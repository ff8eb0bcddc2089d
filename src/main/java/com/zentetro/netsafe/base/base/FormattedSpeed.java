package com.zentetro.netsafe.base.base;

/**
 * A formatted amount: the number, its unit and both together ("1.5 KB").
 */
public class FormattedSpeed {

    private final String value;
    private final String unit;

    public FormattedSpeed(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getText() {
        return value + " " + unit;
    }
}
