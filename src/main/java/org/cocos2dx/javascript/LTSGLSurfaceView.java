/*
 * GL surface view whose setCocos2dxRenderer stores the renderer in the inherited field and
 * installs it as the GLSurfaceView renderer.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class LTSGLSurfaceView extends Cocos2dxGLSurfaceView {
    public LTSGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
        this.mCocos2dxRenderer = renderer;
        setRenderer(this.mCocos2dxRenderer);
    }
}
