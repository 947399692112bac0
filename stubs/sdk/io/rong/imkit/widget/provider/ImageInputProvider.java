// Stand-in for RongCloud IMKit's ImageInputProvider: the "pick an image" entry of the chat input's
// extension panel.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
