// Stand-in for AndroidImageSlider's text slide (com.daimajia.slider.library.SliderTypes.TextSliderView),
// as in the modified fork the app was written for: the image with its description below in an
// editable field. The served com.daimajia.slider:library lacks the members the app calls.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TextSliderView extends BaseSliderView {
    private LinearLayout mView;

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (mView == null) {
            mView = new LinearLayout(mContext);
            mView.setOrientation(LinearLayout.VERTICAL);

            ImageView image = new ImageView(mContext);
            bindImage(image);
            mView.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            EditText description = new EditText(mContext);
            description.setText(getDescription());
            description.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onDescriptionEdited(s.toString());
                }
            });
            mView.addView(description, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return mView;
    }
}
