/*
 * Base view for a single chat message row, showing message text, a formatted time and a round
 * profile picture. Subclasses inflate their own layout, set chatModel, then call init to find the
 * views and updateData to fill them; init must run after inflation, and updateData needs init
 * first. The date format is chosen once at construction from the saved country info.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.model.ChatModel;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.utils.SjBuyPreference;

import java.util.Date;

public class ChatItem extends LinearLayout {
    private TextView dateTv, messageTv;
    private CircularImageView profileIm;
    /**
     * True only when the saved country code is "vn", ignoring case; missing country info gives
     * false.
     */
    private boolean isVn;
    private CountryInfor countryInfor;
    protected ChatModel chatModel;
    protected Context context;

    public ChatItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initCountryCode(context);
    }

    public ChatItem(Context context) {
        super(context);
        this.context = context;
        initCountryCode(context);
    }

    private void initCountryCode(Context context) {
        countryInfor = SjBuyPreference.getCountryInfor(context);
        if (countryInfor != null) {
            if (countryInfor.getCountry_code().equalsIgnoreCase("vn")) {
                isVn = true;
            } else {
                isVn = false;
            }
        } else {
            isVn = false;
        }
    }

    protected void init() {
        profileIm = (CircularImageView) findViewById(R.id.myImageViewProfile);
        messageTv = (TextView) findViewById(R.id.tv_message);
        dateTv = (TextView) findViewById(R.id.tv_date);
    }

    public void updateData() {
        // With no chatModel the views keep whatever the layout shows.
        if (chatModel != null) {
            messageTv.setText(chatModel.getMessage());
            // getTime is read as milliseconds since the epoch and shown in the Vietnamese or US
            // full date format.
            if (isVn) {
                dateTv.setText(DateUltils.dateToStringWithFormat(
                        new Date(chatModel.getTime()),
                        DateUltils.FULL_DATE_FORMAT_VN));
            } else {
                dateTv.setText(DateUltils.dateToStringWithFormat(
                        new Date(chatModel.getTime()),
                        DateUltils.FULL_DATE_FORMAT_US));
            }

            // A non-empty profile URL is loaded with spaces percent-encoded; otherwise ic_user is
            // set as the background, not as the image.
            if (chatModel.getUserProfile() != null && !chatModel.getUserProfile().equals("")) {
                Picasso.with(context)
                .load(chatModel.getUserProfile().replaceAll(" ", "%20"))
                .error(R.drawable.ic_no_image)
                .placeholder(R.drawable.ic_no_image).into(profileIm);
            } else {
                profileIm.setBackgroundResource(R.drawable.ic_user);
            }
            
        }
    }
}
