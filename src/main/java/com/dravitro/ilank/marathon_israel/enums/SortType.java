package com.dravitro.ilank.marathon_israel.enums;

/**
 * The sort keys of the athletes list; the spinner shows getDescriptions() in this order.
 */
public enum SortType {
    Pname("First name"),
    Fname("Family name"),
    birth("Birth date");

    private final String description;

    SortType(String description) {
        this.description = description;
    }

    public static String[] getDescriptions() {
        SortType[] types = values();
        String[] descriptions = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            descriptions[i] = types[i].description;
        }
        return descriptions;
    }
}
