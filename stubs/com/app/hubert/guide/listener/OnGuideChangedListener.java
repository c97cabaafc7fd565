/*
 * Stand-in for the NewbieGuide library's guide listener (com.app.hubert.guide; no registry serves it).
 */
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {

    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
