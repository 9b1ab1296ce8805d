// Stand-in for Paper's DialogType (stubs/: Paper's API is not served here).
package io.papermc.paper.registry.data.dialog.type;

/**
 * How a dialog is closed; only the notice type (a single button) here.
 */
public final class DialogType {

    private final String name;

    private DialogType(String name) {
        this.name = name;
    }

    public static DialogType notice() {
        return new DialogType("notice");
    }

    @Override
    public String toString() {
        return name;
    }
}
