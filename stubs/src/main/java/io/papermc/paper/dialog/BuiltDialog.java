// Stand-in for the dialog Paper builds from a DialogRegistryEntry.Builder (stubs/: Paper's API is not served here).
package io.papermc.paper.dialog;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Both the builder Dialog.create hands out and the dialog it returns.
 */
final class BuiltDialog implements Dialog, DialogRegistryEntry.Builder {

    private DialogBase base;
    private DialogType type;

    @Override
    public DialogRegistryEntry.Builder base(DialogBase base) {
        this.base = base;
        return this;
    }

    @Override
    public DialogRegistryEntry.Builder type(DialogType type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        if (base == null) {
            return "";
        }
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        List<String> lines = new ArrayList<>();
        lines.add(plain.serialize(base.title()));
        for (DialogBody body : base.body()) {
            lines.add(plain.serialize(body.contents()));
        }
        return String.join("\n", lines);
    }
}
