/*
 * Loads an SvgDocument from an Android resource id on a worker thread, then passes it to the
 * callback in onPostExecute on the main thread. A resId of 0 yields an empty document.
 */
package app.svg;

import android.os.AsyncTask;

import java.util.Date;

public class ResourceSvgLoadTask extends AsyncTask<Void, Void, Void> {

    public final SvgLoader loader;
    public final int resId;
    public final SvgLoader.Callback callback;

    /**
     * Assigned in doInBackground and read in onPostExecute, so it stays null before the background
     * step runs.
     */
    public SvgDocument svg;

    public ResourceSvgLoadTask(SvgLoader loader, int resId, SvgLoader.Callback callback) {
        this.loader = loader;
        this.resId = resId;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... params) {
        new Date();

        svg = new SvgDocument(loader.context, resId);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        callback.onLoaded(svg);
    }
}
