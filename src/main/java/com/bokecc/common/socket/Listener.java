/*
 * Narrows socket.io's Emitter.Listener to a local type; call receives an event's arguments.
 */
package com.bokecc.common.socket;

import io.socket.emitter.Emitter;

public interface Listener extends Emitter.Listener{

    @Override
    public void call(Object... args);

}
