/*
 * Loads an SvgDocument from a named asset on a worker thread, then hands it to the callback in
 * onPostExecute, which AsyncTask runs on the main thread.
 */
package app.svg;

import android.os.AsyncTask;

import java.util.Date;

public class AssetSvgLoadTask extends AsyncTask<Void, Void, Void> {

    public final SvgLoader loader;
    public final String assetPath;
    public final SvgLoader.Callback callback;

    /**
     * This is written by doInBackground and read by onPostExecute. It stays null until the
     * background step has run.
     */
    public SvgDocument svg;

    public AssetSvgLoadTask(SvgLoader loader, String assetPath, SvgLoader.Callback callback) {
        this.loader = loader;
        this.assetPath = assetPath;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... params) {
        new Date();

        svg = new SvgDocument(loader.context, assetPath);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        callback.onLoaded(svg);
    }
}
