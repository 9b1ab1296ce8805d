/*
 * Lists the dashboard pages with their titles and lets callers step through them in a loop.
 */
package me.rrs.serverbooster.model;

/**
 * Dashboard page types.
 */
public enum DashboardPage {
    MAIN("Main Dashboard", 0),
    MODULES("Module Toggles", 1),
    WORLDS("World Statistics", 2),
    ALERTS("Recent Alerts", 3);

    private final String displayName;
    private final int index;

    DashboardPage(String displayName, int index) {
        this.displayName = displayName;
        this.index = index;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIndex() {
        return index;
    }

    public DashboardPage next() {
        DashboardPage[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public DashboardPage previous() {
        DashboardPage[] values = values();
        // Adding the length keeps the operand non-negative, since Java's % can return a negative.
        // MAIN.previous() is (0-1+4)%4 = 3, which is ALERTS, and ALERTS.next() wraps back to MAIN.
        return values[(ordinal() - 1 + values.length) % values.length];
    }
}
