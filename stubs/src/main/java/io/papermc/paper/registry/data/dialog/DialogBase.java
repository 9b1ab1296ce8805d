// Stand-in for Paper's DialogBase (stubs/: Paper's API is not served here).
package io.papermc.paper.registry.data.dialog;

import java.util.List;

import io.papermc.paper.registry.data.dialog.body.DialogBody;

import net.kyori.adventure.text.Component;

/**
 * A dialog's title and body.
 */
public final class DialogBase {

    private final Component title;
    private final List<DialogBody> body;

    private DialogBase(Component title, List<DialogBody> body) {
        this.title = title;
        this.body = body;
    }

    public static Builder builder(Component title) {
        return new Builder(title);
    }

    public Component title() {
        return title;
    }

    public List<DialogBody> body() {
        return body;
    }

    /**
     * Only the body can be set here; Paper's builder offers more settings, such as inputs.
     */
    public static final class Builder {

        private final Component title;
        private List<DialogBody> body = List.of();

        private Builder(Component title) {
            this.title = title;
        }

        public Builder body(List<? extends DialogBody> body) {
            this.body = List.copyOf(body);
            return this;
        }

        public DialogBase build() {
            return new DialogBase(title, body);
        }
    }
}
