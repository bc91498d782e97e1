/*
 * Base class for replay login results: the three onLogin overloads are empty, so subclasses
 * override only those they need, while each subclass must implement onException.
 */
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.Viewer;

public abstract class DWLiveReplayLoginListener {
    public void onLogin(TemplateInfo templateInfo) {}
    public void onLogin(TemplateInfo templateInfo, Viewer viewer) {}
    public void onLogin(TemplateInfo templateInfo, Marquee marquee) {}
    public abstract void onException(DWLiveException e);
}
