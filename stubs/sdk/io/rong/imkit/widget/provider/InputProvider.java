// Stand-in for RongCloud IMKit's InputProvider: the base of the chat input's plug-ins.
// ExtendProvider is an entry of the input's extension panel (see RongIM.resetInputExtensionProvider).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    public abstract static class ExtendProvider {
        protected ExtendProvider(RongContext context) {
        }
    }
}
