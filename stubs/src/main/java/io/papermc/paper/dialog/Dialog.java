// Stand-in for Paper's Dialog (stubs/: Paper's API is not served here).
package io.papermc.paper.dialog;

import java.util.function.Consumer;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import net.kyori.adventure.dialog.DialogLike;

/**
 * A dialog shown to a player. Its toString() is its title and body lines as plain text, one a
 * line, which the stand-in host prints when a player is shown it.
 */
public interface Dialog extends DialogLike {

    static Dialog create(Consumer<RegistryBuilderFactory<Dialog, DialogRegistryEntry.Builder>> value) {
        BuiltDialog dialog = new BuiltDialog();
        value.accept(() -> dialog);
        return dialog;
    }
}
