/*
 * Binds chat conversations to rows of item_list_chat, reusing recycled rows through a ViewHolder
 * kept in each row's tag. Each bind shows a display name, a formatted time, an avatar loaded with
 * Picasso, the last message, and a text colour that marks unread conversations. Row count and data
 * come from the list given to the constructor.
 */
package com.vn.bridara.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.model.ChatUser;
import com.vn.bridara.utils.DateUltils;

import java.util.Date;
import java.util.List;

public class ListChatAdapter extends ArrayAdapter<ChatUser> {

	private static LayoutInflater inflater = null;
	private List<ChatUser> chatUsers;
	private Context context;

	public ListChatAdapter(Context context, List<ChatUser> chatUsers) {
		super(context, 0);
		this.chatUsers = chatUsers;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count comes from the list passed in, not ArrayAdapter's storage, which
		// super(context, 0) leaves empty; a null list means no rows.
		return chatUsers != null ? chatUsers.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_chat, null);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.tv_chatname);
			viewHolder.lastMessageTv = (TextView) convertView
					.findViewById(R.id.tv_lastMessage);
			viewHolder.dateTv = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.circularImageView = (CircularImageView) convertView
					.findViewById(R.id.myImageViewProfile);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(position, viewHolder);
		return convertView;
	}

	public class ViewHolder {
		public TextView userName;
		public TextView lastMessageTv;
		public TextView dateTv;
		public CircularImageView circularImageView;
	}

	private void initView(int position, ViewHolder viewHolder) {
		// A null or empty full name falls back to the client user name.
		String fullName = chatUsers.get(position).getFullName();
		if (fullName != null && !fullName.equals("")) {
			viewHolder.userName.setText(fullName);
		} else {
			viewHolder.userName.setText(chatUsers.get(position)
					.getClientUserName());
		}
		// getTime is read as epoch milliseconds and formatted by DateUltils.getCustomDetailDate
		// with the adapter's context.
		Date date = new Date(chatUsers.get(position).getTime());
		viewHolder.dateTv
				.setText(DateUltils.getCustomDetailDate(context, date));
		// The avatar loads only when a URL is present, else the placeholder shows. Spaces are encoded
		// as %20 before loading.
		if (chatUsers.get(position).getUserProfile() != null && !chatUsers.get(position).getUserProfile().equals("")) {
			Picasso.with(context)
					.load(chatUsers.get(position).getUserProfile()
							.replaceAll(" ", "%20")).error(R.drawable.ic_no_one)
					.placeholder(R.drawable.ic_no_one)
					.into(viewHolder.circularImageView);
		} else {
			// Cancelling first stops a load still pending from this row's previous user from
			// replacing the placeholder afterwards.
			Picasso.with(context).cancelRequest(viewHolder.circularImageView);
			viewHolder.circularImageView.setImageResource(R.drawable.ic_no_one);
		}
		// A null last message leaves the text view empty.
		if (chatUsers.get(position).getLastMessage() != null) {
			viewHolder.lastMessageTv.setText(chatUsers.get(position)
					.getLastMessage());
		} else {
			viewHolder.lastMessageTv.setText("");
		}
		// check if user read this convention yet ? if not update color
		if (!chatUsers.get(position).isRead()) {
			// Unread conversations get black text. Read ones get dark grey.
			viewHolder.lastMessageTv.setTextColor(Color.BLACK);
		} else {
			viewHolder.lastMessageTv.setTextColor(Color.DKGRAY);
		}
	}

}
