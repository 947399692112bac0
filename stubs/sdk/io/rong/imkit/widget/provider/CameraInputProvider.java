// Stand-in for RongCloud IMKit's CameraInputProvider: the "take a photo" entry of the chat input's
// extension panel.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
