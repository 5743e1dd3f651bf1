// Stand-in for the native-ad template style (Google's native templates, not served here); the
// app only builds the default style.
package com.lanvatix.adslibrary;

public class NativeTemplateStyle {

    public static class Builder {

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
