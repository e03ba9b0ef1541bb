package app.easing;

/**
 * Exponential easing curve modulated by a cosine wave, giving it an elastic quality.
 */
public class SineExpoEase extends Easing {
    public SineExpoEase(EasingMode mode) {
        super(mode);
    }

    @Override
    public float ease(float time) {
        // Both values are always 3, so the near-zero attn branch never runs.
        float attn = Math.max(0, 3f);
        float sf = Math.max(0, 3f);


        float expoTime;
        if(attn<1.0E-7F)
            expoTime = time;
        else
            expoTime = (float) ((Math.exp(attn * time)-1)/(Math.exp(attn)-1));

        // The PI/2 phase turns the sine into a cosine. At t=1 it is sin(6PI+PI/2)=1, so the result
        // ends at exactly 1.
        double sinTime = Math.sin((sf * (2.0 * Math.PI) + Math.PI / 2) * time);
        return (float) (sinTime * expoTime);
    }
}
