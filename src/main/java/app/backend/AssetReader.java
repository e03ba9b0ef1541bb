/*
 * Reads assets through the shared instance, whose context must be assigned before any call because
 * both methods get the AssetManager from it. readAsset opens through openAsset and joins the lines
 * into one string.
 */
package app.backend;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads text files from the assets folder.
 */
public class AssetReader {
    public static AssetReader instance = new AssetReader();

    public Context context;

    public InputStream openAsset(String path) {
        AssetManager am = context.getAssets();
        try {
            // Open failures are printed and yield null.
            InputStream is = am.open(path);
            if (is != null) return is;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads from asset.
     * Returns null if open fails.
     * Removes unicode BOM. (Byte Order Mark)
     */
    public String readAsset(String path) {
        BufferedReader br = null;
        try {
            final StringBuilder builder = new StringBuilder();
            final InputStream is = openAsset(path);
            // A null stream from openAsset throws here, and the catch turns that into a logged
            // error and a null result.
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            boolean isFirst = true;
            while ((line = br.readLine()) != null) {
                // The check runs on every line, so a leading U+FEFF is stripped from any line.
                if (line.length() > 0 && line.charAt(0) == 65279)
                    line = line.substring(1);
                // Lines are joined with \n and no trailing newline, so \r\n endings come out as
                // \n.
                if (isFirst)
                    isFirst = false;
                else
                    builder.append('\n');
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            String msg = "Error opening asset " + path;
            Log.e("ContentValues", msg);
        } finally {
            // Runs on success and failure alike, closing the reader and its stream.
            AppUtils.closeQuietly(br);
        }
        return null;
    }
}
