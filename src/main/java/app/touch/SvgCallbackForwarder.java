/*
 * A callback that first gives a loaded document to an SVGAutosizeView, then passes it on to an
 * optional second callback. A null second callback just skips that step.
 */
package app.touch;

import com.obrivio.math.soroban.view.SVGAutosizeView;

import app.svg.SvgDocument;
import app.svg.SvgLoader;

public class SvgCallbackForwarder implements SvgLoader.Callback {

    public final SVGAutosizeView view;
    public final SvgLoader.Callback callback;

    public SvgCallbackForwarder(SVGAutosizeView view, SvgLoader.Callback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onLoaded(SvgDocument svg) {
        view.setSvg(svg);
        if (callback != null) {
            callback.onLoaded(svg);
        }
    }
}
