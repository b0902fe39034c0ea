/*
 * Shows text cut short at a word break when it is longer than a limit chosen from the screen
 * width, with an arrow showing whether it is collapsed. Tapping the root toggles between the full
 * and the cut text; setText stores the text, collapses the view and hides the arrow when no cut is
 * needed. trimText holds the cutting rule used by both.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.bridara.R;

public class ExpanableTextView extends LinearLayout {

    private TextView textView;
    private ImageView expanBt;
    private LinearLayout rootLl;
    private String text, shortText;
    private boolean isExpan;
    private final int MAX_LENGHT_SMALL = 150;
    private final int MAX_LENGHT_NORMAL = 200;
    private final int MAX_LENGHT_HIGHT = 400;
    private final int MAX_PARAGRAPH = 5;
    private int screenWidth;
    /**
     * 150, 200 or 400 characters depending on the screen width in pixels.
     */
    private int maxleght;

    public ExpanableTextView(Context context) {
        super(context);
        isExpan = false;
        LayoutInflater.from(context).inflate(
                R.layout.custom_expanable_textview, this, true);
        initData(context);
    }

    public ExpanableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        isExpan = false;
        LayoutInflater.from(context).inflate(
                R.layout.custom_expanable_textview, this, true);

        initData(context);
    }

    private void initData(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();

        // E.g. a screen 720 pixels wide is below 800 but not below 480, so the limit is 200.
        if (screenWidth < 480) {
            maxleght = MAX_LENGHT_SMALL;
        } else if (screenWidth < 800) {
            maxleght = MAX_LENGHT_NORMAL;
        } else {
            maxleght = MAX_LENGHT_HIGHT;
        }

        textView = (TextView) findViewById(R.id.id_tv);
        expanBt = (ImageView) findViewById(R.id.bt_expan);
        rootLl = (LinearLayout) findViewById(R.id.id_root);

        rootLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No text yet, or text of at most maxleght chars, never toggles.
                if (text != null && text.length() > maxleght) {
                    if (!isExpan) {
                        isExpan = true;
                        expanBt.setBackgroundResource(R.drawable.ic_up_btn);
                        textView.setText(text);
                    } else {
                        isExpan = false;
                        expanBt.setBackgroundResource(R.drawable.ic_down_btn);
                        textView.setText(trimText());
                    }
                }
            }
        });
    }

    public void setText(String text) {
        // A null argument is ignored, so the previous text stays.
        if (text != null) {
            this.text = text;

            // Every new text starts collapsed.
            isExpan = false;

            if (text.length() <= maxleght) {
                expanBt.setVisibility(View.GONE);
                textView.setText(text);
            } else {
                expanBt.setVisibility(View.VISIBLE);
                expanBt.setBackgroundResource(R.drawable.ic_down_btn);
                textView.setText(trimText());
            }

        }
    }

    /**
     * Cuts just before the first space, comma, period or newline found at or after index maxleght
     * and appends "..."; e.g. with a limit of 150, a letter at 150 and a space at 151 keep
     * characters 0 to 150.
     */
    private String trimText() {
        String textTrim = text;
        int lenght = maxleght;
        try {
            // Only called when text is longer than maxleght, so this first read is in range.
            char temp = text.charAt(lenght);
            while ((temp != ' ') && (temp != ',') && (temp != '.')
                    && (temp != '\n') && (lenght != text.length())) {
                // If no break character follows, this read runs past the end and throws, and the
                // catch returns the full text.
                temp = text.charAt(++lenght);
            }
            if (lenght == text.length()) {
                textTrim = text;
            } else {
                textTrim = text.substring(0, lenght) + "...";
            }
        } catch (StringIndexOutOfBoundsException e) {
            textTrim = text;
        }
        return textTrim;
    }
}
