/*
 * Static helpers used across the app: random selection, path copying, dp-to-pixel conversion,
 * quiet closing, short vibration and random bubble placement. Every random method draws from the
 * one shared Random. bubbleCentres lays out a grid and picks distinct cells through
 * pickRandomIndices, which builds its pool of indices with range.
 */
package app.backend;

import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;

import app.svg.Point2;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppUtils {
        public static Random random;

        static {
            random = new Random();
        }
        public static Path copyPath(Path p){
            Path copy = new Path();
            copy.addPath(p);
            return copy;
        }

        /** Closes the closeable and prints the IOException instead of throwing it */
        public static void closeQuietly(Closeable closeable) {
            try {
                if (closeable != null) closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * applyDimension of 1 dip gives the pixels-per-dp factor; with a factor of 2, 12 dp
         * becomes 24 px.
         */
        public static float dpToPx(float dp, Context context){
            return dp * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        }

        /**
         * Picks random indices.
         */
        public static List<Integer> pickRandomIndices(int count,int from){
            // Asking for more indices than exist returns null rather than a shorter list.
            if(count>from) return null;
            List<Integer> range= range(0,from);
            ArrayList<Integer> result= new ArrayList<>(count);
            // Each pick is removed from the pool, so the count results are distinct and in random
            // order.
            for(int i=0;i<count;i++){
                int index= random.nextInt(range.size());
                result.add(range.get(index));
                range.remove(index);
            }
            return result;
        }

        /**
         * Picks random items.
         */
        public static <T>List<T> pickRandomItems(List<T> from,int count){
            // A null list, or a count above its size, comes back as given and unshuffled.
            if(from==null) return from;
            if(count>from.size()) return from;
            List<Integer> range= range(0,from.size());
            ArrayList<T> result= new ArrayList<T>(count);
            for(int i=0;i<count;i++){
                int index= random.nextInt(range.size());
                result.add(from.get(range.get(index)));
                range.remove(index);
            }
            return result;
        }

        /**
         * Yields until consecutive values starting at begin; range(0, 3) gives 0, 1, 2.
         */
        public static List<Integer> range(Integer begin,Integer until){
            ArrayList<Integer> result= new ArrayList<>(until);
            for(int i=0;i<until;i++)
                result.add(begin+i);
            return result;
        }

        public static <T> T randomElement(T... array){
            // An empty array makes nextInt(0) throw.
            int index= random.nextInt(array.length);
            return array[index];
        }

        /**
         * Centres for count bubbles in area (its measured size, in its own pixels): the area is cut
         * into a grid of about pool cells of one shape, and count distinct cells are picked at random.
         */
        public static List<Point2> bubbleCentres(int count, View area, int pool) {
            int width = area.getMeasuredWidth(), height = area.getMeasuredHeight();
            // Columns follow the aspect ratio: a 300 by 200 area with pool 6 gives sqrt(6 * 300 /
            // 200) = 3, and max(1, height) avoids dividing by zero before layout.
            int columns = Math.max(1, Math.round((float) Math.sqrt(pool * (double) width / Math.max(1, height))));
            // Rounding rows up gives at least max(pool, count) cells, so pickRandomIndices cannot
            // return null here; the example gets (6 + 2) / 3 = 2 rows.
            int rows = Math.max(1, (Math.max(pool, count) + columns - 1) / columns);
            List<Point2> centres = new ArrayList<>(count);
            for (int cell : pickRandomIndices(count, columns * rows)) {
                // Centres sit mid-cell: cell 4 of the 3 by 2 grid is column 1, row 1, at (150,
                // 150).
                centres.add(new Point2((cell % columns + 0.5f) * width / columns, (cell / columns + 0.5f) * height / rows));
            }
            return centres;
        }

    public static void vibrate(Context context) {
            // Any failure, such as a null vibrator service, is silently ignored.
            try{
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 50 milliseconds
                if(Build.VERSION.SDK_INT>=26){
                    // From API 26 the one-shot also sets an amplitude, here 2 on the 1 to 255
                    // scale.
                    v.vibrate(VibrationEffect.createOneShot(50, 2));
                }else{
                    v.vibrate(50);
                }
            }catch(Exception e){
            }
    }
}
