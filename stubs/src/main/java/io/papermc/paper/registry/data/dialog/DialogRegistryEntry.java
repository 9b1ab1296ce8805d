// Stand-in for Paper's DialogRegistryEntry (stubs/: Paper's API is not served here).
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface DialogRegistryEntry {

    interface Builder {

        Builder base(DialogBase base);

        Builder type(DialogType type);
    }
}
