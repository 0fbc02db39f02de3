// Stand-in for the ImagePicker library's CropImageView: only its crop-frame Style, which the app
// passes to ImagePicker.setStyle (this picker does not crop).
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
