/*
 * An immutable style for a native ad template that holds a single background drawable. It is made
 * through the nested Builder: set the background, then call build. A Builder with nothing set
 * builds a style whose background is null.
 */
package templates;

import android.graphics.drawable.Drawable;

/**
 * How a native ad template looks.
 */
public class TemplateStyle {
    private final Drawable mainBackground;

    private TemplateStyle(Drawable mainBackground) {
        this.mainBackground = mainBackground;
    }

    public Drawable getMainBackground() {
        return mainBackground;
    }

    public static class Builder {
        private Drawable mainBackground;

        public Builder setMainBackground(Drawable background) {
            mainBackground = background;
            return this;
        }

        public TemplateStyle build() {
            return new TemplateStyle(mainBackground);
        }
    }
}
