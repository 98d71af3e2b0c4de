/*
 * Turns logo bytes from LogoTask into the displayed bitmap on the view's thread. It decodes,
 * scales with scaleBitmap, computes logoRect from the scaled size, then requests layout and a
 * redraw.
 */
package cn.talbenia.seal.sdk.ui;

import android.os.Handler;
import android.os.Message;

import cn.talbenia.seal.sdk.e.CodecUtils;

class LogoHandler extends Handler {

    final SealLogoView logoView;

    LogoHandler(SealLogoView v) {
        logoView = v;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (msg.obj != null) {
                    byte[] data = (byte[]) msg.obj;
                    try {
                        // If the view has not been laid out, getWidth and getHeight are 0.
                        // scaleBitmap then falls back to logoWidth or the bitmap size, and
                        // computeLayoutRect pins both axes to 0.
                        logoView.logoBitmap = logoView.scaleBitmap(CodecUtils.decodeBitmap(data),
                                logoView.screenWidth, logoView.getWidth(), logoView.getHeight(), logoView.logoWidth, logoView.logoHeight);
                        // A null from scaleBitmap still replaces logoBitmap, so nothing is drawn
                        // while logoRect keeps its old value.
                        if (logoView.logoBitmap != null) {
                            logoView.logoRect = logoView.computeLayoutRect(logoView.logoGravity, logoView.getWidth(),
                                    logoView.getHeight(), logoView.logoBitmap.getWidth(), logoView.logoBitmap.getHeight());
                            // requestLayout is needed because onMeasure sizes the view from
                            // logoBitmap.
                            logoView.requestLayout();
                            logoView.invalidate();
                        }
                    } catch (Exception e) {
                        //do nothing,perish
                    }
                }
                break;
            default:
                //do nothing
        }
        super.handleMessage(msg);
    }
}
