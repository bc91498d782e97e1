/*
 * Socket listener for document messages: unless the template disables the PDF view, it posts the
 * message text to the document view after a delay.
 */
package com.bokecc.sdk.mobile.live;

import io.socket.emitter.Emitter;

class PdfMessageListener implements Emitter.Listener {
    final DWLive live;

    PdfMessageListener(DWLive live) {
        this.live = live;
    }

    @Override
    public void call(Object... args) {
        if ("0".equals(live.templateInfo.getPdfView())) {
            return;
        }
        String res = String.valueOf(args[0]);
        if (live.docView != null) {
            // The delay is 1300 ms when the room's delay time is 0 and 3000 ms otherwise.
            live.docView.postDelayed(new PdfDrawTask(this, res),
                    (live.getRoomInfo().getDelayTime() == 0) ? 1300 : 3000);
        }
    }
}
