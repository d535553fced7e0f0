// Stand-in for pictureviewer's PictureConfig (the library is not served): what ImagePagerActivity shows.
package com.SuperKotlin.pictureviewer;

import java.util.ArrayList;

public class PictureConfig {

    final ArrayList<String> list;
    final int position;
    final boolean isShowNumber;
    final int resId;

    private PictureConfig(Builder builder) {
        this.list = builder.list;
        this.position = builder.position;
        this.isShowNumber = builder.isShowNumber;
        this.resId = builder.resId;
    }

    public static class Builder {
        private ArrayList<String> list;
        private int position;
        private boolean isShowNumber = true;
        private int resId;

        /** Image URLs or file paths. */
        public Builder setListData(ArrayList<String> list) {
            this.list = list;
            return this;
        }

        /** The image shown first. */
        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        /** Folder for downloads; unused, since the viewer offers no download (callers all pass needDownload(false)). */
        public Builder setDownloadPath(String path) {
            return this;
        }

        /** Shows "n/total" under the images. */
        public Builder setIsShowNumber(boolean isShowNumber) {
            this.isShowNumber = isShowNumber;
            return this;
        }

        /** The viewer offers no download; callers all pass false. */
        public Builder needDownload(boolean needDownload) {
            return this;
        }

        /** Drawable shown while an image loads. */
        public Builder setPlacrHolder(int resId) {
            this.resId = resId;
            return this;
        }

        public PictureConfig build() {
            return new PictureConfig(this);
        }
    }
}
