/*
 * A shared INSTANCE that holds the Context the load tasks build documents with, an Executor, and
 * the Callback that receives each loaded document.
 */
package app.svg;

import android.content.Context;

import java.util.concurrent.Executor;

public class SvgLoader {

    public interface Callback {
        void onLoaded(SvgDocument svg);
    }

    public static final SvgLoader INSTANCE = new SvgLoader();
    
    public Context context;
    public Executor executor;

}
