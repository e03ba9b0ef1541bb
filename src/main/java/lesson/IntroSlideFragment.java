/*
 * Shows one intro slide: onCreateView loads the slide's XAML animation and HTML caption, both
 * chosen by slideIndex, and onViewCreated starts the first storyboard only on slide 0. slideIndex
 * must be set to a value from 0 to 3 before the view is created, because it indexes slideTexts.
 */
package lesson;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.XamlAnimationView;

public class IntroSlideFragment extends NumberSpeechFragment {
    public int slideIndex;

    public XamlAnimationView animationView;
    public ImageView backgroundView;
    public TextView textView;

    /**
     * One caption per slide, indexed directly by slideIndex; there are four entries.
     */
    public String[] slideTexts = new String[]{
            "<font color=\"#FBF310\">CHƠI</font> với toán học<br/>Ảo tính dãy số dài siêu tốc",
            "Cân bằng<br/>2 bán cầu não",
            "Tăng cường<br/>Tập trung - Ghi nhớ - Tưởng tượng",
            "Con học một cách chủ động<br/>Không cần kết nối mạng",
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Overrides the parent without calling it, so onContainerReady is never invoked for
        // slides.
        setupLayoutListener(view);

        if (this.slideIndex == 0) {
            soundPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationView.playFirstStoryboard();
                }
            }, 10);
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_intro_slide, container, false);
        animationView = root.findViewById(R.id.xaml_view);

        final String xamlSlide = "animations/intro/slide%d.xaml";
        // slideIndex is zero-based but the files are one-based: index 0 loads
        // animations/intro/slide1.xaml.
        String xamlPath = String.format(xamlSlide, this.slideIndex + 1);
        animationView.loadXaml(xamlPath);

        backgroundView = root.findViewById(R.id.background_image_view);
        textView = root.findViewById(R.id.text_tutorial);
        // Html.fromHtml renders each caption's font color and br line breaks.
        textView.setText(Html.fromHtml(slideTexts[this.slideIndex]));

        return root;
    }
}
