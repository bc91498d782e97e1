/*
 * Runnable posted on the document view that caches and draws one document message, doing nothing
 * if live.docView is null when it runs.
 */
package com.bokecc.sdk.mobile.live;

class PdfDrawTask implements Runnable {
    final PdfMessageListener listener;
    final String content;

    PdfDrawTask(PdfMessageListener listener, String content) {
        this.listener = listener;
        this.content = content;
    }

    @Override
    public void run() {
        if (listener.live.docView != null) {
            listener.live.docView.cacheAndDraw(content);
        }
    }
}
