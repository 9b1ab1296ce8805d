// Stand-in for Paper's DialogBody (stubs/: Paper's API is not served here).
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

/**
 * One body element of a dialog; only plain messages here.
 */
public final class DialogBody {

    private final Component contents;

    private DialogBody(Component contents) {
        this.contents = contents;
    }

    public static DialogBody plainMessage(Component contents) {
        return new DialogBody(contents);
    }

    public Component contents() {
        return contents;
    }
}
