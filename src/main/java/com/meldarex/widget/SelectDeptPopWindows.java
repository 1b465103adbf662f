/*
 * Shows each string of a list as one radio button in an AlertDialog, reports the first button the
 * user checks to a SelectDeptListener, then closes. The constructor only stores the list and
 * listener. onCreate inflates the layout, builds the buttons in initView and then styles the
 * window, so the list must be in place before the dialog is first shown.
 */
package com.meldarex.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldarex.app.R;

import java.util.List;

public class SelectDeptPopWindows extends AlertDialog {
    private Context context;
    private SelectDeptListener myTextListener;
    /**
     * May be null, which gives a dialog with no buttons; null entries are shown as empty text.
     */
    private List<String> list;

    @SuppressLint("InflateParams")
    public SelectDeptPopWindows(Context context, SelectDeptListener myTextListener,List<String> list) {
        super(context);
        this.context = context;
        this.list = list;
        this.myTextListener = myTextListener;
    }

    private boolean isInitCheck = false;
    private RadioGroup radioGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_string);
        initView();
        Window window = getWindow();
        WindowManager.LayoutParams WMLP = this.getWindow().getAttributes();
        // A BitmapDrawable with no bitmap draws nothing, so only the layout's own background
        // shows. Once setAttributes applies it, the 0.2 dim amount darkens what lies behind the
        // dialog by a fifth.
        window.setBackgroundDrawable(new BitmapDrawable());
        WMLP.dimAmount = 0.2f;
        window.setAttributes(WMLP);
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.select_time_radiogroup);
        // Clears any buttons the layout declares, so only the list entries appear.
        radioGroup.removeAllViews();
        // Every button shares this one params object: full width, a height of the _100px dimension
        // and a left margin of _24px. The 0,0 size is overwritten just below.
        RadioGroup.LayoutParams radioButtonLayoutParams = new RadioGroup.LayoutParams(0, 0);
        radioButtonLayoutParams.setMargins(getContext().getResources().getDimensionPixelOffset(R.dimen._24px), 0, 0, 0);
        radioButtonLayoutParams.width = RadioGroup.LayoutParams.MATCH_PARENT;
        radioButtonLayoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen._100px);
        if (list != null){
            for (int i = 0; i < list.size(); i++) {
                RadioButton text_radvalue = new RadioButton(getContext());
                text_radvalue.setText((list.get(i) != null ? list.get(i) : "") );
                // The buttons get no id here. RadioGroup gives generated ids to children added
                // without one, which lets onCheckedChanged find the button by checkedId.
                radioGroup.addView(text_radvalue, radioButtonLayoutParams);
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!isInitCheck) {
                    RadioButton radioButton = (RadioButton) group
                            .findViewById(checkedId);
                    // No tag is set on these buttons, so tag arrives as null and text is the list
                    // entry.
                    myTextListener.select((String)radioButton.getTag(), radioButton.getText().toString());
                    dismiss();
                }
            }
        });
    }


    public interface SelectDeptListener {
        public void select(String tag, String text);
    }

}
