// Stand-in for the MNProgressHUD library (not served by Maven Central): only what this app calls.
package com.maning.mndialoglibrary.config;

import android.graphics.Color;

import com.maning.mndialoglibrary.listeners.OnDialogDismissListener;

/**
 * How MProgressDialog looks and behaves. Sizes are in dp, the text size in sp.
 */
public class MDialogConfig {
    public boolean windowFullscreen;
    public float progressSize = 50;
    public boolean canceledOnTouchOutside;
    public boolean cancelable;
    public float cornerRadius = 6;
    public float strokeWidth;
    public float progressWidth = 2;
    public int progressRimColor = Color.TRANSPARENT;
    public float progressRimWidth;
    public int progressColor = Color.WHITE;
    public float textSize = 14;
    public int paddingLeft = 12;
    public int paddingTop = 12;
    public int paddingRight = 12;
    public int paddingBottom = 12;
    public OnDialogDismissListener onDialogDismissListener;

    public static class Builder {
        private final MDialogConfig config = new MDialogConfig();

        /**
         * When true the dim covers the whole screen, status bar included.
         */
        public Builder isWindowFullscreen(boolean fullscreen) {
            config.windowFullscreen = fullscreen;
            return this;
        }

        public Builder setProgressSize(float size) {
            config.progressSize = size;
            return this;
        }

        public Builder isCanceledOnTouchOutside(boolean cancel) {
            config.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder isCancelable(boolean cancelable) {
            config.cancelable = cancelable;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            config.cornerRadius = radius;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            config.strokeWidth = width;
            return this;
        }

        public Builder setProgressWidth(float width) {
            config.progressWidth = width;
            return this;
        }

        public Builder setProgressRimColor(int color) {
            config.progressRimColor = color;
            return this;
        }

        public Builder setProgressRimWidth(float width) {
            config.progressRimWidth = width;
            return this;
        }

        public Builder setProgressColor(int color) {
            config.progressColor = color;
            return this;
        }

        public Builder setTextSize(float size) {
            config.textSize = size;
            return this;
        }

        public Builder setPadding(int left, int top, int right, int bottom) {
            config.paddingLeft = left;
            config.paddingTop = top;
            config.paddingRight = right;
            config.paddingBottom = bottom;
            return this;
        }

        public Builder setOnDialogDismissListener(OnDialogDismissListener listener) {
            config.onDialogDismissListener = listener;
            return this;
        }

        public MDialogConfig build() {
            return config;
        }
    }
}
