/*
 * Stand-in for the NewbieGuide library's HighlightOptions (com.app.hubert.guide; no registry
 * serves it).
 */
package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.listener.OnHighlightDrewListener;

/**
 * Options for one highlight: Builder gathers a draw listener, relative guide and click listener;
 * build copies them into public final fields.
 */
public class HighlightOptions {

    public final OnHighlightDrewListener onHighlightDrewListener;
    public final RelativeGuide relativeGuide;
    public final View.OnClickListener onClickListener;

    private HighlightOptions(Builder builder) {
        onHighlightDrewListener = builder.onHighlightDrewListener;
        relativeGuide = builder.relativeGuide;
        onClickListener = builder.onClickListener;
    }

    public static class Builder {

        private OnHighlightDrewListener onHighlightDrewListener;
        private RelativeGuide relativeGuide;
        private View.OnClickListener onClickListener;

        public Builder setOnHighlightDrewListener(OnHighlightDrewListener listener) {
            onHighlightDrewListener = listener;
            return this;
        }

        public Builder setRelativeGuide(RelativeGuide relativeGuide) {
            this.relativeGuide = relativeGuide;
            return this;
        }

        /** Called when the highlighted area is tapped. */
        public Builder setOnClickListener(View.OnClickListener listener) {
            onClickListener = listener;
            return this;
        }

        public HighlightOptions build() {
            return new HighlightOptions(this);
        }
    }
}
