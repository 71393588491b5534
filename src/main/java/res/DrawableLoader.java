package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class DrawableLoader {
    private DrawableLoader() {
    }

    /**
     * A drawable of its own, so that a tint set on it reaches no other user of the resource.
     */
    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id).mutate();
    }
}
